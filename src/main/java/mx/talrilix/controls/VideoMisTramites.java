/*
 * Lists video help options and reacts to a tap on one. Every tap dismisses the hosting
 * DialogFragment; tipo 1 then opens a Dialog with a robot image and the option's aviso text, and
 * tipo 2 calls sendCommand with action key 4. sendCommand builds an IntrawayUpdateInfo from the
 * application-wide credentials and account, sends it through updateCm on an io thread, and reports
 * the outcome on the main thread. The FragmentActivity passed in is cast to WizzActivity for the
 * loader and messages, so it must be one.
 */
package mx.talrilix.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import mx.talrilix.app.Dialog;
import mx.talrilix.app.R;
import mx.talrilix.app.WizzActivity;
import mx.talrilix.app.TalriLixApplication;
import mx.talrilix.model.IntrawayUpdateInfo;
import mx.talrilix.model.VideoOpciones;
import mx.talrilix.model.WizzResponse;
import mx.talrilix.service.TalriLixApiService;

public class VideoMisTramites extends RecyclerView.Adapter<VideoMisTramites.videoViewHolder>
{
    private ArrayList<VideoOpciones> arrayOpciones;
    private DialogFragment dialogo;
    private FragmentActivity contexto;



    public VideoMisTramites(FragmentActivity contenx , ArrayList<VideoOpciones> arrayOpciones,DialogFragment dialogo)
    {
        this.contexto=contenx;
        this.arrayOpciones = arrayOpciones;
        this.dialogo=dialogo;
    }

    @Override
    public int getItemCount() {
        return arrayOpciones.size();
    }

    @NonNull
    @Override
    public videoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View itemViewList = LayoutInflater.from(viewGroup.getContext()).inflate( R.layout.opcionvideo,viewGroup, false);
        return new videoViewHolder(itemViewList);
    }

    @Override
    public void onBindViewHolder(@NonNull videoViewHolder videoViewHolder, final int i) {

        // The listener captures this option and its position when bound; tipo values other than 1
        // and 2 only dismiss the dialog.
        final VideoOpciones itemlist= arrayOpciones.get(i);
        videoViewHolder.texto.setText(itemlist.getOpcion());
        videoViewHolder.linearClic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(itemlist.getTipo()==1)
                    {
                        // The option dialog is dismissed before the new Dialog is shown on the
                        // activity's support fragment manager.
                        dialogo.dismiss();
                        Dialog dialog = new Dialog();
                        dialog.setWithImage(true);
                        dialog.setRobot(R.drawable.robot_1);
                        dialog.setTitleAviso(arrayOpciones.get(i).getAviso());
                        dialog.show(contexto.getSupportFragmentManager(), "dialogo2");
                    }
                else if(itemlist.getTipo()==2)
                    {
                        dialogo.dismiss();
                        sendCommand(4,"");
                    }
                    else {
                        dialogo.dismiss();
                    }
            }
        });
    }




    /**
     * Holds the option text and the clickable container that receives the tap listener set in
     * onBindViewHolder.
     */
    public class videoViewHolder extends RecyclerView.ViewHolder
    {
        TextView texto;
        ViewGroup linearClic;
        LinearLayout linearSeparador;

        public videoViewHolder(@NonNull View itemView) {
            super(itemView);
            texto =  itemView.findViewById(R.id.textoOpcion);
            linearClic =  itemView.findViewById(R.id.linearClic);
            linearSeparador =  itemView.findViewById(R.id.linearSeparador);

        }
    }

    /**
     * key is sent as the action string and mensaje as the value; the tap path always passes 4 and
     * an empty message.
     */
    public void sendCommand(int key,String mensaje)
    {
        IntrawayUpdateInfo info = new IntrawayUpdateInfo();
        info.setUser(TalriLixApplication.Companion.getCredentials().getUser());
        info.setSecret(TalriLixApplication.Companion.getCredentials().getSecret());
        info.setAccount(TalriLixApplication.Companion.getCuenta().getCvNumberAccount());
        info.setAction(String.valueOf(key));
        info.setValue(mensaje);
        info.setMac(TalriLixApplication.Companion.getCuenta().getDexter().getCmaddrs());


        // An account whose Cmaddrs value is empty is rejected before the loader is shown, so no
        // loader is left open on this path.
        if (TalriLixApplication.Companion.getCuenta().getDexter().getCmaddrs().isEmpty())
        {
            ((WizzActivity)contexto).showMessage(0,"Lo sentimos no pudimos realizar esta acci\u00f3n.",false);
            return;
        }

        ((WizzActivity)contexto).showLoader();

        // A new service instance is created per call. The request runs on the io scheduler, and
        // both callbacks run on the main thread, where the activity's views can be touched.
        Observable<WizzResponse<String>> mensajeWizzResponseObservable = TalriLixApiService.Factory.create().updateCm(info);
        mensajeWizzResponseObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<WizzResponse<String>>() {
                    @Override
                    public void accept(WizzResponse<String> stringWizzResponse) throws Exception {

                        ((WizzActivity)contexto).closeLoader();

                        // Success requires both error fields to be empty; any other content shows
                        // the service-unavailable message.
                        if (stringWizzResponse.getError().isEmpty() && stringWizzResponse.getError_description().isEmpty())
                            ((WizzActivity)contexto).showMessage(0,"El comando se aplico de manera correcta",false);
                        else
                            ((WizzActivity)contexto).showMessage(0,"Servicio no disponible, intente m\u00e1s tarde.",false);

                    }
                }, new Consumer<Throwable>() {
                    // A failed request also closes the loader first, then shows a connectivity
                    // message instead of the service result.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        ((WizzActivity)contexto).closeLoader();
                        ((WizzActivity)contexto).showMessage(0,"Revisa tu conexi\u00f3n a internet",false);

                    }
                });
    }

}
