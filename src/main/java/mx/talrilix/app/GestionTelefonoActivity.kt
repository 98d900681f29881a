/*
 * Lists four fixed phone-problem entries in a RecyclerView through GestionTelefonoAdapter and
 * receives row taps back through the MyClickDelegate interface. A tapped row opens
 * DetalleTelefonoAyudaActivity with that entry's texts as extras. The adapter is built over the
 * same userInfoActions list that didClick indexes, so a row position maps directly to its entry.
 */
package mx.talrilix.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import mx.talrilix.app.Adapters.GestionTelefonoAdapter
import mx.talrilix.app.Adapters.MyInterfaces
import mx.talrilix.model.RecyclerModel.UserInfoAction

class GestionTelefonoActivity : AppCompatActivity(), MyInterfaces.MyClickDelegate {
    lateinit var userInfoActions: ArrayList<UserInfoAction>
    lateinit var adapter: GestionTelefonoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gestion_telefono)

        // The list must exist before createDataActions runs, because reading an unset lateinit
        // property throws. The adapter is built only after the list is filled.
        userInfoActions = ArrayList<UserInfoAction>()
        createDataActions()
        adapter = GestionTelefonoAdapter(this, userInfoActions)
        // Without this delegate, row taps would never reach didClick.
        adapter.setDelegate(this)

        findViewById<RecyclerView>(R.id.recyclerTelefono).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerTelefono).adapter = adapter

      findViewById<ImageView>(R.id.imageBack).setOnClickListener {
          finish()
      }

    }
    /**
     * Builds one entry for each index 0 to 3 in that order, so list position equals the index used
     * in didClick. Each entry gets the same type 5 and empty titles. Only valor, the problem
     * label, and categoria, the advice text, differ.
     */
    fun createDataActions() {
        for (i in 0..3) {
            val myInfo = UserInfoAction()
            when (i) {
                0 -> {
                    myInfo.titulo = ""
                    myInfo.tituloValue = ""
                    myInfo.categoria = "Para resolver tu problema, es necesario que revises que tu teléfono esté bien conectados"
                    myInfo.valor = "No tengo tono"
                    myInfo.type = 5
                }
                1 -> {
                    myInfo.titulo = ""
                    myInfo.tituloValue = ""
                    myInfo.categoria = "Para resolver tu problema, es necesario que te comuniques con nosotros."
                    myInfo.valor = "No puedo hacer/recibir llamadas"
                    myInfo.type = 5
                }
                2 -> {
                    myInfo.titulo = ""
                    myInfo.tituloValue = ""
                    myInfo.categoria = "Para resolver tu problema, es necesario desconectar y conectar tu equipo de la corriente eléctrica, revisa que los cables estén correctamente conectados."
                    myInfo.valor = "Mi equipo no enciende"
                    myInfo.type = 5
                }
                3 -> {
                    myInfo.titulo = ""
                    myInfo.tituloValue = ""
                    myInfo.categoria = "Para resolver tu prolema es necesario que te comuniques con nosotros"
                    myInfo.valor = "Otros"
                    myInfo.type = 5
                }
            }
            userInfoActions.add(myInfo)
        }

    }

    override fun didClick(view: View, position: Int) {

        val intent = Intent(this, DetalleTelefonoAyudaActivity::class.java)

        val ayudaInfo  = userInfoActions[position]
        // Only the first entry, "No tengo tono", adds the REINICIAR flag. For the other rows the
        // extra is simply absent.
        if (position == 0){
            intent.putExtra(DetalleTelefonoAyudaActivity.REINICIAR, true)
        }
        // categoria becomes the detail screen's body text and valor its toolbar title.
        intent.putExtra(DetalleTelefonoAyudaActivity.TEXTO_GENERICO, ayudaInfo.categoria)
        intent.putExtra(DetalleTelefonoAyudaActivity.TEXTO_TOOTLBAR, ayudaInfo.valor)

        startActivity(intent)
    }

}
