/*
 * Shows UserInfoAction entries as phone-help rows in an item_ayuda_telefono layout, with each
 * entry's value as the title and an icon picked by the row's position. The first four positions
 * map to ic_tel1 through ic_tel4. Later rows get no setImageResource call and keep whatever image
 * their recycled holder or the layout already had. A tap passes the row's view and layout position
 * to the MyClickDelegate given to setDelegate, which is called without a null check.
 */
package mx.talrilix.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mx.talrilix.app.R;
import mx.talrilix.model.RecyclerModel.UserInfoAction;

public class GestionTelefonoAdapter extends RecyclerView.Adapter<GestionTelefonoAdapter.GestionTelefonoVH> {

    private Context context;
    /**
     * Held by reference, and getmUserInfoActions returns this same list.
     */
    private ArrayList<UserInfoAction> mUserInfoActions;

    private MyInterfaces.MyClickDelegate delegate;

    public GestionTelefonoAdapter(Context context, ArrayList<UserInfoAction> mUserInfoActions) {
        this.context = context;
        this.mUserInfoActions = mUserInfoActions;
    }

    @Override
    public GestionTelefonoVH onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_ayuda_telefono, parent, false);

        return new GestionTelefonoVH(v);
    }

    @Override
    public void onBindViewHolder(GestionTelefonoVH holder, int position) {

        UserInfoAction userInfoAction = mUserInfoActions.get(position);

        holder.textTitulo.setText(userInfoAction.getValor());

        // The icon depends on the row's position and not on the entry, so reordering the list
        // changes which entry gets which icon.
        switch (position)
        {
            case 0:
                holder.imageView.setImageResource(R.drawable.ic_tel1);
                break;
            case 1:
                holder.imageView.setImageResource(R.drawable.ic_tel2);
                break;
            case 2:
                holder.imageView.setImageResource(R.drawable.ic_tel3);
                break;
            case 3:
                holder.imageView.setImageResource(R.drawable.ic_tel4);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mUserInfoActions.size();
    }

    public class GestionTelefonoVH extends RecyclerView.ViewHolder implements View.OnClickListener{

         final TextView textTitulo;
         final ImageView imageView;

        public GestionTelefonoVH(View itemView) {
            super(itemView);

            textTitulo = itemView.findViewById(R.id.textoElementosClasificacion);
            imageView = itemView.findViewById(R.id.imageTelefonoAyuda);

            // The holder listens on the whole row, so a tap anywhere in it counts.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            delegate.didClick(view,getLayoutPosition());
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * The context is used only to inflate rows in onCreateViewHolder, so a new one affects only
     * holders created after the change.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public ArrayList<UserInfoAction> getmUserInfoActions() {
        return mUserInfoActions;
    }

    /**
     * Replaces the backing list without notifying the RecyclerView, so the caller must request a
     * refresh.
     */
    public void setmUserInfoActions(ArrayList<UserInfoAction> mUserInfoActions) {
        this.mUserInfoActions = mUserInfoActions;
    }

    public MyInterfaces.MyClickDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(MyInterfaces.MyClickDelegate delegate) {
        this.delegate = delegate;
    }
}
