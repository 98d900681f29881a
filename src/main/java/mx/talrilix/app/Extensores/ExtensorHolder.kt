/*
 * Hosts the equipment screens: it places an ExtensorFragment in the extensorHolder container and
 * lets two tabs switch between the extender and telephone lists. Each tab click swaps the two tab
 * backgrounds and replaces the fragment with a new instance. The instance's tipoEquipo is set
 * before the transaction commits, because the fragment reads it when its view is created.
 * ExtensorFragment calls hideTab before it moves on to a payment screen.
 */
package mx.talrilix.app.Extensores

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

class ExtensorHolder : AppCompatActivity(){

    /**
     * TIPO_TELEFONO and TIPO_EXTENSOR are the two values ExtensorFragment compares tipoEquipo
     * against; TIPO_EQUIPO serves as the intent extra key.
     */
    companion object {
        var TIPO_TELEFONO = "TIPO_TELEFONO"
        var TIPO_EXTENSOR = "TIPO_EXTENSOR"
        var TIPO_EQUIPO = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mx.talrilix.app.R.layout.activity_extensor_holder)
        var extensorFragment = ExtensorFragment()
        val tipoEquipo = intent.getStringExtra(ExtensorHolder.TIPO_EQUIPO)

        findViewById<ImageView>(mx.talrilix.app.R.id.imageBack).setOnClickListener {
            finish()
        }



        // The screen opens on the extender list.
        extensorFragment.tipoEquipo = ExtensorHolder.TIPO_EXTENSOR
        val tabBar = supportFragmentManager.beginTransaction()
        tabBar.replace(mx.talrilix.app.R.id.extensorHolder, extensorFragment).commit()
        // A fresh fragment on every tab click reloads its list from the service instead of reusing
        // earlier entries.
        findViewById<TextView>(mx.talrilix.app.R.id.tabExtensor).setOnClickListener{
            findViewById<TextView>(mx.talrilix.app.R.id.tabEquiposTelefono).background = ContextCompat.getDrawable(this, mx.talrilix.app.R.drawable.some_back)
            findViewById<TextView>(mx.talrilix.app.R.id.tabExtensor).background = ContextCompat.getDrawable(this, mx.talrilix.app.R.drawable.some_white)
            extensorFragment = ExtensorFragment()
            extensorFragment.tipoEquipo = ExtensorHolder.TIPO_EXTENSOR
            val tabBar = supportFragmentManager.beginTransaction()
            tabBar.replace(mx.talrilix.app.R.id.extensorHolder, extensorFragment).commit()
        }

        findViewById<TextView>(mx.talrilix.app.R.id.tabEquiposTelefono).setOnClickListener{
            findViewById<TextView>(mx.talrilix.app.R.id.tabEquiposTelefono).background = ContextCompat.getDrawable(this, mx.talrilix.app.R.drawable.some_white)
            findViewById<TextView>(mx.talrilix.app.R.id.tabExtensor).background = ContextCompat.getDrawable(this, mx.talrilix.app.R.drawable.some_back)
            extensorFragment = ExtensorFragment()
            extensorFragment.tipoEquipo = ExtensorHolder.TIPO_TELEFONO
            val tabBar = supportFragmentManager.beginTransaction()
            tabBar.replace(mx.talrilix.app.R.id.extensorHolder, extensorFragment).commit()
        }
    }

    /**
     * Hides both the tab card and the tabViewRelative row, leaving only the container for the next
     * fragment.
     */
    fun hideTab() {
        (findViewById<CardView>(mx.talrilix.app.R.id.tabBar)).visibility = View.GONE
        (findViewById<LinearLayout>(mx.talrilix.app.R.id.tabViewRelative)).visibility = View.GONE

    }
}
