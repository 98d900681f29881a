/*
 * Builds a help screen that lists support categories in a RecyclerView and answers each tap with a
 * dialog, a chat screen, a phone call or a remote command. onCreateView fills ayudaInfos and
 * opcionesTelefonia before it creates the adapter, and the adapter reports taps back through
 * didClick. List dialogs report the chosen OptionDialog to clickAction, which acts on its opcion
 * code. From there a choice can open a second list, start ChatActivity, place a call, dismiss, or
 * call sendCommand. sendCommand sends the request on the io scheduler, handles the reply on the
 * main thread, and keeps the Disposable in restartRequest so onDestroy can dispose it.
 */
package mx.talrilix.app.Fragments

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import mx.talrilix.app.Adapters.AyudaAdapter
import mx.talrilix.app.Adapters.DialogListAdapter
import mx.talrilix.app.Adapters.MyInterfaces
import mx.talrilix.app.ChatActivity
import mx.talrilix.app.Dialog
import mx.talrilix.app.Dialogs.AyudaListDialog
import mx.talrilix.app.R
import mx.talrilix.app.WizzActivity
import mx.talrilix.app.TalriLixApplication
import mx.talrilix.model.IntrawayUpdateInfo
import mx.talrilix.model.OptionDialog
import mx.talrilix.model.RecyclerModel.AyudaInfo
import mx.talrilix.service.Volley.WizzWebService
import mx.talrilix.service.TalriLixApiService

class AyudaFragment : Fragment(), View.OnClickListener, MyInterfaces.MyClickDelegate, DialogListAdapter.AyudaDelegate
{
    lateinit var ayudaAdapter:AyudaAdapter
    // Rows shown by the adapter. didClick indexes this list with the adapter position, so its
    // order must match what the adapter displays.
    lateinit var ayudaInfos: ArrayList<AyudaInfo>
    // The list dialog currently on screen. Each clickAction branch dismisses it, so it must be
    // assigned before any option callback arrives.
    lateinit var dialogoLista: AyudaListDialog
    lateinit var webService : WizzWebService
    // Entries for the phone problem list, built once in onCreateView and handed to the dialog that
    // didClick opens.
    lateinit var opcionesTelefonia:ArrayList<OptionDialog>
    // Handle of the latest sendCommand subscription, kept so onDestroy can cancel it.
    var restartRequest: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_ayuda, container, false)
        view.findViewById<RecyclerView>(R.id.recyclerAyuda).layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        // Both lists are recreated and filled before the adapter is built, because the adapter
        // receives ayudaInfos right after.
        ayudaInfos = ArrayList()
        opcionesTelefonia = ArrayList()
        createData()
        fillOpcionesTelefonia()
        ayudaAdapter = AyudaAdapter(activity,ayudaInfos)
        // Routes row taps to didClick.
        ayudaAdapter.delegate = this
        view.findViewById<RecyclerView>(R.id.recyclerAyuda).adapter = ayudaAdapter
        view.findViewById<Button>(R.id.bDialogConfirmar).setOnClickListener(this)
        view.findViewById<Button>(R.id.bDialogCancelar).setOnClickListener(this)

        // The logo depends on the account origen, and a null account falls into the else branch.
        if(TalriLixApplication.cuenta?.origen == "wizzpm")
        {
            view.findViewById<ImageView>(R.id.imageLogo).setImageDrawable(activity?.resources?.getDrawable(R.drawable.logo_wizz))
        }
        else
        {
            view.findViewById<ImageView>(R.id.imageLogo).setImageDrawable(activity?.resources?.getDrawable(R.drawable.logo_wizz2))
        }

        return view
    }

    // Four problem entries carry opcion 4, which clickAction turns into the contact options list,
    // and "Cancelar" carries 3, which only dismisses. Appending is safe from duplicates because
    // onCreateView hands this method a fresh list first.
    fun fillOpcionesTelefonia()
    {
        for(i in 0..4)
        {
            val option = OptionDialog()

            when(i)
            {
                0->{
                    option.description = "No tengo tono"
                    option.tipo = "Telefonia"
                    option.opcion = 4
                }
                1->{
                    option.description = "No puedo hacer/recibir llamadas"
                    option.tipo = "Telefonia"
                    option.opcion = 4
                }

                2->{
                    option.description = "Mi equipo no enciende"
                    option.tipo = "Telefonia"
                    option.opcion = 4
                }

                3->{
                    option.description = "Otros"
                    option.tipo = "Telefonia"
                    option.opcion = 4
                }
                4->{
                    option.description = "Cancelar"
                    option.tipo = "Telefonia"
                    option.opcion = 3
                }
            }

            opcionesTelefonia.add(option)
        }
    }

    // Adds Internet on every call and adds Video only when origen is not "wizzpm", while index 2
    // always hits continue. For example, origen "wizzpm" gives one row [Internet], and any other
    // origen gives [Internet, Video].
    fun createData()
    {
        for(i in 0..2)
        {
            val ayudaInfo = AyudaInfo()
            when(i)
            {
                0->{
                    ayudaInfo.descripcion = "Internet"
                    ayudaInfo.color = R.color.wizzMorado
                }

                1->{
                    if(TalriLixApplication.cuenta?.origen == "wizzpm")
                    {
                        // continue skips the add below, so no empty AyudaInfo is inserted.
                        continue
                    }
                    ayudaInfo.descripcion = "Video"
                    ayudaInfo.color = R.color.wizzAzul
                }

                2->{
                    continue
                }
            }

            ayudaInfos.add(ayudaInfo)
        }
    }

    // The confirm button opens ChatActivity. The cancel button places a direct call, but only when
    // CALL_PHONE is already granted.
    override fun onClick(v: View?) {
        when(v?.id)
        {
            R.id.bDialogConfirmar->{
                startActivity(Intent(activity,ChatActivity::class.java))
            }
            R.id.bDialogCancelar->{

                // ACTION_CALL dials without the dialer's confirmation, so it needs CALL_PHONE.
                // Without it the code shows a toast and requests the permission with request code
                // 1, and the call happens only on a later tap whose check passes.
                if (ContextCompat.checkSelfPermission(activity!!.applicationContext, android.Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity!!.applicationContext,"Activa los permisos para realizar llamadas",Toast.LENGTH_LONG).show()
                    ActivityCompat.requestPermissions(activity!!,
                            arrayOf(android.Manifest.permission.CALL_PHONE),
                            1)
                } else {
                    val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:8005550100"))
                    startActivity(intent)
                }

            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPause() {
        super.onPause()
        Log.i("pueblos","On Pause Called")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the subscriber lambdas in sendCommand from running after the fragment is
        // gone, since they cast activity to WizzActivity.
        restartRequest?.dispose()
    }

    // Dispatches on the row's descripcion text, not its position, so these labels must equal the
    // ones set in createData.
    override fun didClick(view: View?, position: Int) {
        Log.i("pueblos",position.toString())
        val ayuda = ayudaInfos[position]
        when(ayuda.descripcion)
        {
            "Internet"->
            {
                // Internet help needs a dexter entry with a non-empty cmaddrs, because sendCommand
                // later sends that value as the MAC.
                if(TalriLixApplication.cuenta!!.dexter == null)
                {
                    (activity as WizzActivity).showMessage(0,"Ocurrio un error",false)
                    return
                }
                if(TalriLixApplication.cuenta!!.dexter.cmaddrs.length == 0 )
                {
                    (activity as WizzActivity).showMessage(0,"Actualmente no cuentas con servicio de internet.",false)
                    return
                }

                // Shows the offer to restart. Accepting it is handled by Dialog, not by this
                // class.
                val dialog = Dialog()
                dialog.withImage = true
                dialog.robot = R.drawable.robot_3
                dialog.titleAviso = "Tu Internet esta lento o no puedes navegar? ¿Quieres que intentemos solucionarlo reiniciandolo?"
                dialog.show(fragmentManager!!, "")

            }
            "Video"->{
                val dialog = Dialog()
                dialog.titleAviso = "¿Tienes problemas con tu equipo de video? ¿Con qué te ayudamos?"
                dialog.show(fragmentManager!!, "")
            }

            "Telefonía"->{
                val account = TalriLixApplication.cuenta
                // A null account or a null phone both become "", so either case counts as having
                // no phone service.
                if((account?.telefonoPrincipal ?: "").length == 0)
                {
                    (activity as WizzActivity).showMessage(0,"Actualmente no cuentas con servicio de telefonía.",false)
                    return
                }

                dialogoLista = AyudaListDialog()
                // Setting the delegate sends the user's choice to clickAction.
                dialogoLista.delegate = this
                dialogoLista.titleAviso = "¿Qué problema presentas?"
                dialogoLista.opciones = opcionesTelefonia
                dialogoLista.show(fragmentManager!!, "")
            }
        }
    }

    // Builds the contact options. With addReiniciar true it returns [Reiniciar(2), Chat(0),
    // Llamar(1), Cancelar(3)], and with false index 0 is skipped, leaving three entries.
    fun createChatOptions(addReiniciar:Boolean):ArrayList<OptionDialog>
    {
        val opciones = ArrayList<OptionDialog>()

        for(i in 0..3)
        {
            val option = OptionDialog()
            when(i)
            {
                0->{
                    if(!addReiniciar)
                        continue
                    option.description = "Reiniciar"
                    option.tipo = "Telefonia"
                    option.opcion = 2
                }
                1->{
                    option.description = "Chat"
                    option.tipo = "Telefonia"
                    option.opcion = 0
                }

                2->{
                    option.description = "Llamar"
                    option.tipo = "Telefonia"
                    option.opcion = 1
                }

                3->{
                    option.description = "Cancelar"
                    option.tipo = "Telefonia"
                    option.opcion = 3
                }
            }

            opciones.add(option)
        }

        return opciones
    }


    // Opcion codes: 4 opens the contact list, 0 starts chat, 1 calls, 2 sends a command, 3 only
    // closes. Every branch dismisses dialogoLista first, and a null option matches nothing.
    override fun clickAction(optionDialog: OptionDialog?) {
        when(optionDialog?.opcion)
        {
            4->{
                // The problem list is closed and replaced by a new dialog. The new dialog needs
                // its own delegate (set below) so its choices come back here.
                dialogoLista.dismiss()
                dialogoLista = AyudaListDialog()
                dialogoLista.titleAviso = "Para resolver tu problema, es necesario que te comuniques con nosotros."
                dialogoLista.opciones = createChatOptions(false)

                // Only "No tengo tono" gets the list that includes the Reiniciar option.
                if(optionDialog?.description == "No tengo tono")
                {
                    dialogoLista.titleAviso = "Para resolver tu problema, es necesario que te comuniques con nosotros."
                    dialogoLista.opciones = createChatOptions(true)
                }
                dialogoLista.delegate = this
                dialogoLista.show(fragmentManager!!, "")
            }

            0-> {
                dialogoLista.dismiss()
                startActivity(Intent(activity,ChatActivity::class.java))
            }

            1->{
                dialogoLista.dismiss()
                // Same permission check and direct call as the cancel button in onClick.
                if (ContextCompat.checkSelfPermission(activity!!.applicationContext, android.Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity!!.applicationContext,"Activa los permisos para realizar llamadas",Toast.LENGTH_LONG).show()
                    ActivityCompat.requestPermissions(activity!!,
                            arrayOf(android.Manifest.permission.CALL_PHONE),
                            1)
                } else {
                    val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:8005550100"))
                    startActivity(intent)
                }
            }

            3->{
                dialogoLista.dismiss()
            }

            2->{
                dialogoLista.dismiss()
                // Sends action "4" with an empty value.
                sendCommand(4,"")
            }
        }
    }



    // Builds the request from the stored credentials and account, where a null credentials or
    // cuenta throws at once. The action is the command number as text, so 4 becomes "4".
    fun sendCommand(command:Int,value:String)
    {
        val request = IntrawayUpdateInfo()
        request.user = TalriLixApplication.credentials!!.user
        request.secret = TalriLixApplication.credentials!!.secret
        request.account = TalriLixApplication.cuenta!!.cvNumberAccount
        request.action = command.toString()
        request.value = value
        request.mac = TalriLixApplication.cuenta!!.dexter.cmaddrs

        // Checked before showLoader, so an empty MAC shows an error without leaving a loader on
        // screen.
        if(TalriLixApplication.cuenta!!.dexter.cmaddrs.length == 0)
        {
            (activity as WizzActivity).showMessage(0,"Lo sentimos no pudimos realizar esta acción.",false)
            return
        }

        (activity as WizzActivity).showLoader()
        // subscribeOn runs the network call on the io scheduler, and observeOn delivers the result
        // on the main thread so the lambdas can touch the UI. If create() returns null, the chain
        // yields null and nothing is subscribed.
        val service = TalriLixApiService.Factory.create()?.updateCm(request)?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())
        // Both the success and the error lambda close the loader before showing their message.
        restartRequest = service?.subscribe({ result ->
            (activity as WizzActivity).closeLoader()

            // The call counts as successful only when error and error_description are both empty
            // strings. Any text in either field shows the unavailable message.
            if(result.error.length == 0 && result.error_description.length == 0)
            {
                (activity as WizzActivity).showMessage(0,"El comando se aplico de manera correcta",false)
            }
            else
            {
                (activity as WizzActivity).showMessage(0,"Servicio no disponible, intente más tarde.",false)
            }
        }, { e ->
            (activity as WizzActivity).closeLoader()
            (activity as WizzActivity).showMessage(0,"Revisa tu conexión a internet",false)
        })
    }
}
