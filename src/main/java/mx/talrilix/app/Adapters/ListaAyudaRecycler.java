/*
 * Shows help problems as expandable rows with an image, the problem text, and a solution panel
 * that opens by animating its height. Items carry their own open flag and references to the views
 * of the row currently showing them, so the toggle and close methods work on items rather than
 * holders. Every bind resets the row to closed and removes that row's views from any other item.
 * Tapping a row header toggles it and closes the other open rows, but only while both GlobalTimer
 * flags allow changes; otherwise the host AyudaInternet activity shows a wait message. Any action
 * button reports code 0 to the DidClickDialogDelegate.
 */
package mx.talrilix.app.Adapters;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mx.talrilix.app.AyudaInternet;
import mx.talrilix.app.Dialogs.DialogAyudaPagos;
import mx.talrilix.app.R;
import mx.talrilix.model.AyudaProblemaItems;
import mx.talrilix.util.GlobalTimer;

public class ListaAyudaRecycler extends RecyclerView.Adapter<ListaAyudaRecycler.ListaAyudaRecyclerViewHolder>
        implements View.OnClickListener {


    /**
     * The items also hold UI state, namely the open flag and the views of the row that last bound
     * them.
     */
    private ArrayList<AyudaProblemaItems>arrayProblemas;

    /**
     * Used for inflation, and cast to AyudaInternet to show messages, so the host activity must be
     * an AyudaInternet.
     */
    private Activity mActivity;
    DialogAyudaPagos.DidClickDialogDelegate delegate;


    public ListaAyudaRecycler(Activity activity, ArrayList<AyudaProblemaItems>problemas)
    {
        mActivity = activity;
        arrayProblemas = problemas;
    }

    @Override
    public ListaAyudaRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ListaAyudaRecyclerViewHolder contactViewHolder = null;

        View v = LayoutInflater.from(mActivity)
                .inflate(R.layout.problema, parent, false);

        contactViewHolder = new ListaAyudaRecyclerViewHolder(v);

        return contactViewHolder;
    }

    @Override
    public void onBindViewHolder(final ListaAyudaRecyclerViewHolder holder, final int position) {

        final AyudaProblemaItems item = arrayProblemas.get(position);
        holder.mImagen.setImageResource(item.getImagen());
        holder.mProblema.setText(item.getProblema());
        holder.mSolucion.setText(item.getSolucion());
        holder.mOpenClose.setImageResource(R.drawable.moreinfo);
        holder.mImagen.setBackgroundResource(item.getColor());
        holder.mFondoImagen.setBackgroundResource(R.color.white);
        // Setting the height to 0 closes the panel whatever its earlier state, which matches
        // setOpen(false) below.
        holder.mExpandLinear.getLayoutParams().height = 0;
        holder.mExpandLinear.setBackgroundColor(item.getBackgroundColor());
        // The adapter itself listens to every action button, so all buttons report the same code
        // whatever their row.
        holder.mAccion.setOnClickListener(this);
        item.setOpen(false);

        // The new references are stored before clearExistReference runs, because that method finds
        // other items by comparing against this item's panel.
        item.setReferenceStatus(holder.mOpenClose);
        item.setReference(holder.mExpandLinear);
        item.setFondoReference(holder.mFondoImagen);

        // Recycled holders: drop the stale view references held by other items
        clearExistReference(item,position);

        holder.mLinearExpandAcction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalTimer.isIsAvalibleChanges() && GlobalTimer.isIsAvalibleRestart()) {
                    collapsExpandView(item);
                    // collapsExpandView has already flipped the flag, so closeAll collapses the
                    // others only when this item has just opened.
                    closeAll(item,position);
                }else {
                    ((AyudaInternet)mActivity).showMessage(0,"Espere unos minutos, su modem acaba de realizar un cambio.",false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayProblemas.size();
    }

    public static class ListaAyudaRecyclerViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImagen;
        private TextView mProblema;
        private ImageView mOpenClose;
        private TextView mSolucion;
        private Button mAccion;
        private LinearLayout mExpandLinear;
        private LinearLayout mLinearExpandAcction;

        private FrameLayout mFondoImagen;

        public ListaAyudaRecyclerViewHolder(View itemView) {
            super(itemView);

            mImagen = itemView.findViewById(R.id.problemaImagen);
            mProblema = itemView.findViewById(R.id.problemaNombre);
            mOpenClose = itemView.findViewById(R.id.problemaOpenClose);
            mSolucion = itemView.findViewById(R.id.solucionTexto);
            mAccion = itemView.findViewById(R.id.solucionAccion);
            mExpandLinear = itemView.findViewById(R.id.expandLinear);
            mLinearExpandAcction = itemView.findViewById(R.id.linearExpandAcction);

            mFondoImagen = itemView.findViewById(R.id.fondoImagen);
        }
    }

    @Override
    public void onClick(View v) {

        if (delegate != null)
        {
            // The code is always 0, whichever row's button was pressed.
            delegate.didClickDialog(0);
        }
    }

    /**
     * Flips the item's open state, updates its arrow and background, and animates the panel's
     * height between 0 and its measured content height over 200 ms. The item must still hold its
     * view references when this is called.
     */
    public void collapsExpandView(final AyudaProblemaItems item){

        item.setOpen(!item.isOpen());
        item.getReferenceStatus().setImageResource(item.isOpen() ? R.drawable.lessinfo : R.drawable.moreinfo);
        item.getFondoReference().setBackgroundResource(item.isOpen() ? item.getBackgroundColor() : R.color.white);
        item.getReference().setBackgroundResource(item.getBackgroundColor());

        ValueAnimator valueAnimator;
        if (item.isOpen()){

            // The target is the content height measured at the current width. For example, content
            // needing 240 px animates from 0 to 240.
            valueAnimator = ValueAnimator.ofInt(0, getHeightView(item.getReference()));
        }else{
            // Closing starts from a fresh measurement of the content height, not from the panel's
            // current height.
            valueAnimator = ValueAnimator.ofInt(getHeightView(item.getReference()), 0);
        }
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // The height is written on every frame, and requestLayout makes the parent lay out
                // again. An item whose row was rebound to another item meanwhile has no reference.
                if (item.getReference() == null) return;
                item.getReference().getLayoutParams().height = value.intValue();
                item.getReference().requestLayout();
            }
        });
        valueAnimator.start();
    }

    /**
     * When a holder is recycled, the item that used it before still points at the same panel.
     * Clearing that item's references, found by identity, makes closeAll and closeAllItems skip it
     * and stops its running animation from resizing a row it no longer owns. Example: item 0 bound
     * to holder A scrolls away, and holder A is rebound to item 9, so item 0's three references
     * are set to null. Its open flag is left as it was.
     */
    public void clearExistReference(AyudaProblemaItems item, int positionActual){
        for (int i = 0; i < arrayProblemas.size(); i++){
            if (i != positionActual) {
                if (arrayProblemas.get(i).getReference() == item.getReference()) {
                    arrayProblemas.get(i).setReference(null);
                    arrayProblemas.get(i).setReferenceStatus(null);
                    arrayProblemas.get(i).setFondoReference(null);
                }
            }
        }
    }

    /**
     * Acts only when the given item is open, and then collapses every other open item that still
     * has a row.
     */
    public void closeAll(AyudaProblemaItems item, int position){
        if (item.isOpen()){
            for (int i = 0; i < arrayProblemas.size(); i++){
                AyudaProblemaItems itemsTmp = arrayProblemas.get(i);
                if (i != position && itemsTmp.getReference() != null){
                    if (itemsTmp.isOpen()){
                        collapsExpandView(itemsTmp);
                    }
                }
            }
        }
    }

    /**
     * Collapses every open item that still has a row, and can be called from outside the adapter.
     */
    public void closeAllItems(){
        for (int i = 0; i < arrayProblemas.size(); i++){
            AyudaProblemaItems item = arrayProblemas.get(i);
            if (item.getReference() != null){
                if (item.isOpen()){
                    collapsExpandView(item);
                }
            }
        }
    }

    public int getHeightView(LinearLayout linear){

        // The width is fixed to the panel's current width and the height is unbounded, so the
        // result is the height the content needs. Before the first layout pass getWidth() is 0, so
        // the measurement then uses zero width.
        linear.measure(View.MeasureSpec.makeMeasureSpec(linear.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return linear.getMeasuredHeight();

    }

    public DialogAyudaPagos.DidClickDialogDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(DialogAyudaPagos.DidClickDialogDelegate delegate) {
        this.delegate = delegate;
    }

    public void sendCommand(int result, String data)
    {

    }



}
