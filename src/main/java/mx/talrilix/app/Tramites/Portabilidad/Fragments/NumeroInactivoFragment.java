package mx.talrilix.app.Tramites.Portabilidad.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mx.talrilix.app.Global.IzziDialogNoCobertura;
import mx.talrilix.app.R;

/**
 * Portability tab for a number that is no longer active: it cannot be requested in the app, so the
 * tab explains it and offers the call / WhatsApp contact dialog.
 */
public class NumeroInactivoFragment extends Fragment {

    public NumeroInactivoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_numero_inactivo, container, false);
        view.findViewById(R.id.contactar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IzziDialogNoCobertura dialog = new IzziDialogNoCobertura();
                dialog.setMessage("Para portar un número inactivo comunícate con nosotros y un asesor te ayudará con tu solicitud.");
                dialog.setCancelable(true);
                dialog.show(getChildFragmentManager(), "contactar");
            }
        });
        return view;
    }
}
