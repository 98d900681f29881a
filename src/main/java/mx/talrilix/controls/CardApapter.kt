/*
 * Adapts a list of CvCyberToken cards to swipeable rows. getView masks the card number, picks a
 * brand icon from the card type code and sends remove clicks to the activity's deleteCard. The
 * first row rendered becomes the selected card and is stored in the companion object, so every
 * adapter instance shares lastView and selectedTkn. The activity passed in must be a
 * PaymentsActivity, or the remove click fails its cast.
 */
package mx.talrilix.controls

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.daimajia.swipe.SwipeLayout

import java.util.ArrayList

import mx.talrilix.app.PaymentsActivity
import mx.talrilix.app.R
import mx.talrilix.model.CvCyberToken

class CardApapter(tokens: ArrayList<CvCyberToken>, context: Context,activity: Activity) :
    ArrayAdapter<CvCyberToken>(context, R.layout.token_item, tokens) {

    internal var context: Context
    internal var tokens: List<CvCyberToken>
    internal var activity : Activity
    /**
     * -1 means nothing is selected yet. The first getView call sets it to 0, so only that call
     * marks a row.
     */
    var slctd: Int = -1

    init {
        this.context = context
        this.tokens = tokens
        this.activity = activity
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var convertView = convertView
        val token = getItem(position)
        // the first card shown becomes the selected one
        if(slctd<0){
            selectedTkn = token
        }



        // Rows are inflated only when no recycled view is given. The cast needs token_item's root
        // to be a SwipeLayout.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.token_item, parent, false)
            (convertView as SwipeLayout).setSwipeEnabled(true)
        }
        val removecard = convertView!!.findViewById<RelativeLayout>(R.id.removeCard)
        removecard.tag = token
        // The token is read back from the view tag, so the click deletes the card this row
        // currently shows, even after recycling.
        removecard.setOnClickListener { v -> (activity as PaymentsActivity).deleteCard(v.tag as CvCyberToken) }
        val imgTarj = convertView.findViewById<ImageView>(R.id.imgtrj)
        val tv = convertView.findViewById<TextView>(R.id.cardtext)
        val bolita = convertView.findViewById<ImageView>(R.id.bolita)
        bolita.tag = position
        // Shows the marker dot only on the first rendered row and remembers that row's view.
        if(slctd<0){
            bolita.visibility = View.VISIBLE
            slctd = 0
            lastView = convertView
        }

        // For example, digits 1234, month 04 and year 27 give "•••• •••• •••• 1234     04/27". A
        // null item throws here.
        tv.text = "••••" + " " + "••••" + " " + "••••" + " " + token!!.getCardDigits() + "     " + token.getCardMonth() + "/" +  token.getCardYear()
        // "003" selects the amex icon and "001" the visa icon. Any other code, null included,
        // falls through to master_card.
        if(token.getCardType().equals("003")){
            imgTarj.setImageResource(R.drawable.amex)
        }else if(token.getCardType() == "001"){
            imgTarj.setImageResource(R.drawable.visa)
        }else{
            imgTarj.setImageResource(R.drawable.master_card)
        }



        return convertView
    }

    /**
     * These are class-level values, so a new adapter does not reset them.
     */
    companion object{
        var lastView : View ?=null
        var selectedTkn : CvCyberToken? = null
    }

}
