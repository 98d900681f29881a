/*
 * Shows a bottom sheet with a QR image for the modem's Wi-Fi network. When the view is inflated,
 * it observes modem info from ModemInfoView. Each non-null emission takes the first wireless
 * entry, puts its name and password into a JSON body and requests the QR_WIFI endpoint from
 * WizzWebService, with this sheet as the response delegate. didFInish decodes the Base64 image
 * from the reply and draws it into qrImage if the view still exists. Errors are received but not
 * acted on.
 */
package mx.talrilix.app.Dialogs

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import mx.talrilix.app.Database.ViewModel.ModemInfoView
import mx.talrilix.app.R
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.qrWifi.QRWifi
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService
import org.json.JSONObject

class DialogBottomWifi : BottomSheetDialogFragment(), WebResponseDelegate{
    /**
     * Assigned inside onCreateView, so neither the observer nor didFInish can use it before
     * inflation.
     */
    lateinit var webService : WizzWebService
    var modemInfoView: ModemInfoView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_qr, container, false).also {
            webService = WizzWebService(activity)
            // One JSON object is shared by every emission; later modem info overwrites its ssid
            // and password keys before the next request.
            var jsonRequest = JSONObject()
            modemInfoView = ViewModelProviders.of(this).get(ModemInfoView::class.java)
            // Each emission sends a new request, and a null emission is skipped by the safe call
            // below.
            modemInfoView?.getModemInfo()!!.observe(this, Observer {
                it?.run {
                    // Requires at least one wireless entry, and only the first network is used.
                    var mWireLessinfo = wireless!![0]
                    jsonRequest.run {
                        put("ssid",mWireLessinfo.wifiName)
                        put("password",mWireLessinfo.wifiPass)
                        // Inside jsonRequest.run, this is the JSONObject, so the labelled this is
                        // needed to register the fragment.
                        webService.setmDelegate(this@DialogBottomWifi)
                        webService.performRequest(
                            WizzWebService.Endpoint.QR_WIFI,
                            jsonRequest,
                            QRWifi::class.java,
                            null,
                            true,
                            null
                        )
                    }
                }
            })
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    override fun didFInish(response: Any?, code: Any?) {
        // Generic type arguments are erased at runtime, so the is check only confirms that the
        // response is a MobileResponse.
        when(val mResponse = response as MobileResponse<QRWifi>) {
            is MobileResponse<QRWifi> -> {
                var response = mResponse
                // DEFAULT decoding accepts standard Base64, including line breaks. decodeByteArray
                // returns null for bytes that are not a supported image, and setImageBitmap then
                // shows no picture.
                var image = Base64.decode(response.response!!.qrWifi, Base64.DEFAULT)
                var decodeedImage = BitmapFactory.decodeByteArray(image,0,image.size)
                // A sheet closed before the response arrives has no view, and nothing is shown.
                view?.findViewById<ImageView>(R.id.qrImage)?.apply {
                    setImageBitmap(decodeedImage)

                }
            }
        }
    }

    /**
     * On error, the QR view stays exactly as inflated.
     */
    override fun didFinishWithError(endpoint: Any?, response: Any?, code: Int) {

    }


}
