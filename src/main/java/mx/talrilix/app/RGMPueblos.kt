/*
 * Shows a vertically scrolling list filled by an RGMAdapter, created with this activity, in the
 * recyclerRGM view of activity_rgmpueblos.
 */
package mx.talrilix.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mx.talrilix.app.Adapters.RGMAdapter

class RGMPueblos : AppCompatActivity() {

    /**
     * Assigned in onCreate before the RecyclerView receives it, so reading it earlier throws.
     */
    lateinit var adapter : RGMAdapter;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rgmpueblos)

        adapter = RGMAdapter(this);
        val recyclerPueblos = findViewById<RecyclerView>(R.id.recyclerRGM)
        recyclerPueblos.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerPueblos.adapter = adapter
    }
}
