package mx.talrilix.app.Dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mx.talrilix.app.R;

/**
 * Adaptador que recibe ArrayDe tipo PickerModel y lanza un objeto view
 * Utilizado para simuñar un spinner pero customizable con los datos de PickerModel.class
 * @see PickerModel
 */
public class SpinnerAdapter extends BaseAdapter {

    // Variable que nos apunta al objeto context donde se va a pintar el objeto
    private Context context;
    // array de objeto que van a recibir el contenido de pickerModel.class
    private ArrayList<PickerModel> pickerModels;


    /**
     * SppinnerAdapter()
     * Metodo con Parametros para recibir el objeto context y el array deobjeto pickerModel.Class
     * @param context
     * @param pickerModels
     * @see PickerModel
     */
    public SpinnerAdapter(Context context, ArrayList<PickerModel> pickerModels) {
        // Keeps the caller's list itself, not a copy. Later changes to that list show up once
        // notifyDataSetChanged is called.
        this.context = context;
        this.pickerModels = pickerModels;
    }


    // Metodos propios del baseAdapter
    /**
     * Metodo: getCount()
     * @return size() del array de pickerModel
     */
    @Override
    public int getCount() {
        // The list must not be null, or this call throws.
        return pickerModels.size();
    }

    /**
     * Metodo : getItem()
     * @param position
     * @return objeto de pickerModel que se encuantra en el index de position
     */
    @Override
    public Object getItem(int position) {
        // Position must be between 0 and getCount()-1, otherwise ArrayList throws
        // IndexOutOfBoundsException.
        return pickerModels.get(position);
    }

    /**
     * Metodo : getItemId()
     * devuelve siempre el valor 0 , no se utiliza
     * @param position
     * @return 0
     */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; use the position instead.
        return 0;
    }


    /** Metodo : getView()
     * Metodo propio de baseAdapter , Metodo que debe devolver la vista a pintar
     * en este caso le indicamos cual layout a utilizar
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Obtenemos del objeto inflater el layoutInflater del contexto donde se va a pintar
        // en este caso la variable contexto , esta vnviada en el constructor
        convertView = LayoutInflater.from(context).inflate(R.layout.item_picker, parent, false);
        // Rescatamos el item pickerModel del arrayPikerModel
        PickerModel item = pickerModels.get(position);

        //Obtenemos el view del textView utilizando el metodo find view bi si disponemos el id del layout a utilizar
        //Le decimos TV.setText(item.getText) , donde getText retorna un string de modelPicker
        TextView TV = convertView.findViewById(R.id.texto);
        // The row shows only the model's text. R.id.texto must exist in item_picker, otherwise TV
        // is null and this throws.
        TV.setText(item.getText());

        //Terminamos devolviendo el view para que sea inflado por el adaptador y el spinner
        return convertView;
    }


}
