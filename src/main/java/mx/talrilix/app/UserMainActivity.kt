/*
 * Hosts a UserListFragment under a collapsing app bar with a bottom navigation bar. onCreate
 * places the fragment and records the name label's starting text size. It then registers the
 * activity as listener for app bar offsets, the configuration button and navigation items. It also
 * removes a stored network that ConnectionManager reports as expired. As the bar collapses,
 * onOffsetChanged shrinks the name text relative to the recorded size.
 */
package mx.talrilix.app

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import mx.talrilix.app.Fragments.UserListFragment
import mx.talrilix.util.ConnectionManager

class UserMainActivity :  AppCompatActivity(), AppBarLayout.OnOffsetChangedListener , View.OnClickListener,
        BottomNavigationView.OnNavigationItemSelectedListener  {

    lateinit var userListFragment : Fragment
    lateinit var manager : FragmentManager
    /**
     * Pixel size from TextView.textSize, captured before the offset listener is registered so
     * scaling always has a base.
     */
    var initialFontSize = 0.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (supportActionBar != null) supportActionBar?.title = ""
        userListFragment = UserListFragment()
        manager = supportFragmentManager
        manager.beginTransaction().replace(R.id.fragmentUserContainer,userListFragment).commit()
        initialFontSize = findViewById<TextView>(R.id.mTNombre).textSize
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(this)
        findViewById<Button>(R.id.mBConfiguracion).setOnClickListener(this)
        findViewById<BottomNavigationView>(R.id.bottomNavigationBar).setOnNavigationItemSelectedListener(this)

        //cuando se postergó el servicio lo volvemos a borrar
        try {
            // Any failure here is printed and caught, so the screen still opens.
            if (ConnectionManager.isNetworkAddedCaducadaSharePreferences(this))
                ConnectionManager.deleteRed(this)
        }catch (e : Exception){
            e.printStackTrace()
        }

    }

    override fun onClick(v: View?) {
        if (v?.id==R.id.mBConfiguracion)
            startActivity(Intent(this, ConfiguracionActivity::class.java ))

    }

    // animacion del toolbar
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {

        runOnUiThread {
            // Runs from 1 when expanded (offset 0) to 0 when fully collapsed; with a range of 300
            // and an offset of -150 it is |150-300|/300 = 0.5.
            val percentageFloat = Math.abs(Math.abs(verticalOffset) - findViewById<AppBarLayout>(R.id.app_bar).getTotalScrollRange())*1.0 / Math.abs(findViewById<AppBarLayout>(R.id.app_bar).getTotalScrollRange())

            // The threshold is the scroll range minus the toolbar height, so resizing happens only
            // during the last toolbar-height of collapse.
            val DISTANCE_TO_TRIGGER_SYSANIM_IN_DP = findViewById<AppBarLayout>(R.id.app_bar).getTotalScrollRange() - findViewById<Toolbar>(R.id.toolbar).getHeight()
            if (Math.abs(verticalOffset)> DISTANCE_TO_TRIGGER_SYSANIM_IN_DP ){

                // Pixels are divided by scaledDensity to give sp, which the textSize setter takes.
                // For 48px at density 2 (24sp) and a percentage of 0.1, the result is 0.6 × 24 =
                // 14.4sp, and 12sp when fully collapsed.
                val total : Double = (percentageFloat + 0.5)*((initialFontSize)/resources.displayMetrics.scaledDensity)
                Log.d("wizz pueblos", "total: "+(1.0f*total.toDouble()).toString())

                findViewById<TextView>(R.id.mTNombre).textSize = total.toFloat()

            }

        }
    }

    /**
     * The account-status item just closes this screen, and settings closes it and opens
     * HelpActivity. Returning true marks the tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id== R.id.action_estado_cuenta) {
            finish()

        } else if (id== R.id.action_settings ) {
            finish()
            startActivity(Intent(this, HelpActivity::class.java ))
        }
        return true
    }


}
