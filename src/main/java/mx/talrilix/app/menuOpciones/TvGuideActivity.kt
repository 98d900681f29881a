/*
 * Draws a programme grid for one six-hour window and lets the user step backwards or forwards one
 * window at a time. cargarGuia fixes the window start in inicioVentana and starts a GetGuide
 * request. The reply arrives in notifyChanges, which either shows a toast or passes the channels
 * to dibujarGuia. dibujarGuia rebuilds the ruler, channel column and rows from scratch, measuring
 * every width from inicioVentana, so cargarGuia must set it before the reply is drawn.
 * onScrollChanged copies the horizontal offset between hzScroll and hzScroll2.
 */
package mx.talrilix.app.menuOpciones

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import mx.talrilix.app.R
import mx.talrilix.app.TalriLixApplication
import mx.talrilix.app.Utils.GetGuide
import mx.talrilix.app.Utils.HorizontalScrollViewExt
import mx.talrilix.app.Utils.IzziRespondable
import mx.talrilix.app.Utils.ScrollViewListener
import mx.talrilix.app.Utils.izziGuideResponse
import mx.talrilix.app.WizzActivity

/**
 * TV programming guide: loads a 6-hour window with GetGuide and draws one row per channel, each
 * programme as wide as its airtime. The hour ruler and the grid scroll together; "anterior" and
 * "siguiente" move the window by 6 hours. Tapping a programme shows its channel and times.
 */
class TvGuideActivity : WizzActivity(), IzziRespondable, ScrollViewListener {

    /**
     * Window length in hours; it also multiplies scrolls to get the offset from now, so each press
     * of anterior or siguiente moves exactly one window.
     */
    private val horasVentana = 6
    /**
     * Horizontal scale of the grid: a half-hour ruler cell is 30 × 4 = 120 dp and a full row is 6
     * × 60 × 4 = 1440 dp.
     */
    private val dpPorMinuto = 4
    /**
     * Number of windows away from now, negative for the past; it is sent to GetGuide as the
     * "scrolls" parameter.
     */
    private var scrolls = 0
    /**
     * Start of the drawn window in epoch milliseconds, written by cargarGuia and read by
     * dibujarGuia when the reply arrives.
     */
    private var inicioVentana = 0L

    private lateinit var hzScroll: HorizontalScrollViewExt
    private lateinit var hzScroll2: HorizontalScrollViewExt
    private val formatoHora = SimpleDateFormat("HH:mm", Locale("es", "MX"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_guide)

        hzScroll = findViewById(R.id.hzScroll)
        hzScroll2 = findViewById(R.id.hzScroll2)
        // Both views report to this activity, so dragging either one calls onScrollChanged.
        hzScroll.setScrollViewListener(this)
        hzScroll2.setScrollViewListener(this)

        findViewById<ImageView>(R.id.imageBack).setOnClickListener { finish() }
        // There is no bound in either direction: each tap just shifts the count by one and
        // reloads.
        findViewById<View>(R.id.anterior).setOnClickListener { cargarGuia(scrolls - 1) }
        findViewById<View>(R.id.siguiente).setOnClickListener { cargarGuia(scrolls + 1) }

        cargarGuia(0)
    }

    private fun cargarGuia(nuevoScroll: Int) {
        scrolls = nuevoScroll
        // Same window that GetGuide requests: now plus 6 hours per scroll, down to the half hour.
        val calendar = Calendar.getInstance()
        // Worked example: at 14:47 with scrolls = 1 the time becomes 20:47, and the next three
        // lines make it 20:30:00.000.
        calendar.add(Calendar.HOUR_OF_DAY, scrolls * horasVentana)
        calendar.set(Calendar.MINUTE, if (calendar.get(Calendar.MINUTE) < 30) 0 else 30)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        inicioVentana = calendar.timeInMillis

        val params = HashMap<String, String>()
        params["scrolls"] = scrolls.toString()
        // Uses the signed-in account's rpt, or "0" when there is no account.
        GetGuide(this, false, TalriLixApplication.cuenta?.rpt ?: "0", this).execute(params)
    }

    /**
     * A reply that is not an izziGuideResponse, or that has a non-empty error, only shows a toast.
     * The server's own error text is preferred over the generic message, and the grid keeps
     * whatever it drew before.
     */
    override fun notifyChanges(obj: Any?) {
        val guia = obj as? izziGuideResponse
        if (guia == null || !guia.error.isNullOrEmpty()) {
            val error = guia?.error
            Toast.makeText(this, if (error.isNullOrEmpty()) "No fue posible cargar la guía de programación" else error,
                    Toast.LENGTH_SHORT).show()
            return
        }
        dibujarGuia(guia.channels)
    }

    override fun slowInternet() {
        Toast.makeText(this, "Tu conexión a internet es lenta, intenta más tarde", Toast.LENGTH_SHORT).show()
    }

    /**
     * Calling scrollTo on the other view fires this callback again for that view. The scrollX
     * check then finds the offsets already equal, which stops the two views from bouncing calls
     * back and forth.
     */
    override fun onScrollChanged(scrollView: HorizontalScrollViewExt, x: Int, y: Int, oldx: Int, oldy: Int) {
        val otro = if (scrollView === hzScroll) hzScroll2 else hzScroll
        if (otro.scrollX != x) {
            otro.scrollTo(x, 0)
        }
    }

    /**
     * Converts dp to pixels and truncates: at density 2.75, 120 dp gives 330 px.
     */
    private fun dp(valor: Int): Int = (valor * resources.displayMetrics.density).toInt()

    private fun dibujarGuia(canales: List<izziGuideResponse.Channel>) {
        val inflater = LayoutInflater.from(this)
        // The window ends 6 × 3,600,000 = 21,600,000 ms after its start.
        val finVentana = inicioVentana + horasVentana * 3600000L

        findViewById<TextView>(R.id.fecha).text =
                SimpleDateFormat("EEEE dd 'de' MMMM", Locale("es", "MX")).format(Date(inicioVentana))

        val filaHoras = findViewById<LinearLayout>(R.id.fila_horas)
        filaHoras.removeAllViews()
        var hora = inicioVentana
        // Adds one label every 30 minutes, 12 in all. From a 20:30 start it writes 20:30, 21:00, …
        // 02:00.
        while (hora < finVentana) {
            val texto = TextView(this)
            texto.text = formatoHora.format(Date(hora))
            // Each label is as wide as ancho gives for 30 minutes, so the labels line up with the
            // programme cells.
            texto.layoutParams = LinearLayout.LayoutParams(dp(30 * dpPorMinuto), LinearLayout.LayoutParams.WRAP_CONTENT)
            filaHoras.addView(texto)
            hora += 30 * 60000L
        }

        val listaCanales = findViewById<LinearLayout>(R.id.channel_list)
        val tabla = findViewById<LinearLayout>(R.id.table_programacion)
        // The channel list and the table are cleared together. Each channel then adds one view to
        // each, which keeps channel names and rows aligned by index.
        listaCanales.removeAllViews()
        tabla.removeAllViews()

        for (canal in canales) {
            val vistaCanal = inflater.inflate(R.layout.channel_list_item, listaCanales, false)
            vistaCanal.findViewById<TextView>(R.id.channel_number).text = canal.number
            vistaCanal.findViewById<TextView>(R.id.channel_name).text = canal.name
            listaCanales.addView(vistaCanal)

            val fila = LinearLayout(this)
            fila.orientation = LinearLayout.HORIZONTAL
            fila.layoutParams = LinearLayout.LayoutParams(dp(horasVentana * 60 * dpPorMinuto), dp(56))
            // Cursor marking where the row has been filled so far; it starts at the window start.
            var ocupadoHasta = inicioVentana
            for (programa in canal.programs) {
                val inicio = programa.start
                val fin = programa.end
                // Clips the programme to the visible part. A programme that began before the
                // window, or that overlaps the previous cell, starts at the cursor; one that runs
                // past the window stops at finVentana.
                val desde = maxOf(inicio, ocupadoHasta)
                val hasta = minOf(fin, finVentana)
                // Skips programmes with nothing visible: those that end at or before the cursor,
                // or that start at or after the window end.
                if (hasta <= desde) continue
                // Fills airtime with no programme with a blank view. For example, a cursor at
                // 20:30 and a next programme at 21:00 give a 30-minute, 120 dp spacer.
                if (desde > ocupadoHasta) {
                    fila.addView(View(this), LinearLayout.LayoutParams(ancho(desde - ocupadoHasta), LinearLayout.LayoutParams.MATCH_PARENT))
                }
                val vistaPrograma = inflater.inflate(R.layout.program_item, fila, false)
                vistaPrograma.findViewById<TextView>(R.id.pop_title).text = programa.title
                // The label shows the programme's full airtime, not the clipped span the cell's
                // width is based on.
                vistaPrograma.findViewById<TextView>(R.id.pop_hra).text =
                        formatoHora.format(Date(inicio)) + " - " + formatoHora.format(Date(fin))
                vistaPrograma.layoutParams = LinearLayout.LayoutParams(ancho(hasta - desde), LinearLayout.LayoutParams.MATCH_PARENT)
                vistaPrograma.setOnClickListener { mostrarPrograma(canal, programa, inicio, fin) }
                fila.addView(vistaPrograma)
                // Moves the cursor to the clipped end, so the next programme cannot overlap this
                // one.
                ocupadoHasta = hasta
            }
            tabla.addView(fila)
        }
        // Both views return to the left edge, so the ruler and the rows start again at the window
        // start.
        hzScroll.scrollTo(0, 0)
        hzScroll2.scrollTo(0, 0)
    }

    /**
     * Truncates to whole minutes before scaling: 90 s counts as 1 minute, giving 4 dp.
     */
    private fun ancho(milisegundos: Long): Int = dp((milisegundos / 60000L).toInt() * dpPorMinuto)

    /**
     * The dialog shows the unclipped times; its "Aceptar" button has no listener, so tapping it
     * only closes the dialog.
     */
    private fun mostrarPrograma(canal: izziGuideResponse.Channel, programa: izziGuideResponse.Program, inicio: Long, fin: Long) {
        AlertDialog.Builder(this)
                .setTitle(programa.title)
                .setMessage(canal.number + " " + canal.name + "\n" + formatoHora.format(Date(inicio)) + " - " +
                        formatoHora.format(Date(fin)))
                .setPositiveButton("Aceptar", null)
                .show()
    }
}
