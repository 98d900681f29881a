/*
 * Shows three help categories in a RecyclerView through AyudaAdapter and handles the bottom
 * navigation bar for this screen. createData fills ayudaInfos before the adapter is built over it.
 * The bar's help item is selected before the listener is attached.
 */
package mx.talrilix.app

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView

import mx.talrilix.app.Adapters.AyudaAdapter
import mx.talrilix.model.RecyclerModel.AyudaInfo

class HelpActivity : AppCompatActivity(), BottomNavigationView.OnNavigationItemSelectedListener{


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        findViewById<RecyclerView>(R.id.recyclerAyuda).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // This first list must be assigned before createData, which adds to it through the
        // lateinit field.
        ayudaInfos= ArrayList<AyudaInfo>()
        createData()
        ayudaAdapter = AyudaAdapter(this, ayudaInfos)
        ayudaInfos= ArrayList<AyudaInfo>()
        findViewById<RecyclerView>(R.id.recyclerAyuda).adapter = ayudaAdapter

        // The item is selected before the listener is attached, so this selection does not call
        // onNavigationItemSelected.
        findViewById<BottomNavigationView>(R.id.bottomNavigationBar).setSelectedItemId(R.id.action_settings)
        findViewById<BottomNavigationView>(R.id.bottomNavigationBar).setOnNavigationItemSelectedListener(this)

    }

    lateinit var ayudaAdapter: AyudaAdapter
    lateinit var ayudaInfos: ArrayList<AyudaInfo>
    /**
     * Each entry pairs a label with a color resource ID, not a resolved color value: index 0 gives
     * Internet, 1 Video and 2 Telefonía.
     */
    fun createData() {
        for (j in 0..2) {
            val myInfo = AyudaInfo()
            when (j) {
                0 -> {


                    myInfo.descripcion = "Internet"
                    myInfo.color = R.color.wizzMorado
                }
                1 -> {


                    myInfo.descripcion = "Video"
                    myInfo.color = R.color.wizzAzul
                }
                2 -> {
                    myInfo.descripcion = "Telefonía"
                    myInfo.color = R.color.wizzGreenBG
                }
            }
            ayudaInfos.add(myInfo)

        }


    }


    /**
     * Returning true for every item marks the tapped item as selected. Home closes this screen and
     * opens UserMainActivity. The account-statement item only closes this screen, and any other ID
     * does nothing beyond the return.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.action_home -> {
                finish()
                val mainEstado = Intent(this, UserMainActivity::class.java)
                startActivity(mainEstado)
            }
            R.id.action_estado_cuenta -> {
                finish()
            }


        }
        return true
    }

}
