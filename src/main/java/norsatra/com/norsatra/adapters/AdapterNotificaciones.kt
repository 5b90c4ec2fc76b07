/*
 * Shows notification texts as RecyclerView rows in a semibold asset font. Tapping a row with
 * contenido saves "Notificaciones" under "callDesde" in the "Preferencias" preferences. It then
 * hands that content to SingletonHandler.cargarArticuloParcial and swaps content_frame for an
 * ArticuloView. That fragment receives no arguments, so here the article reaches it only through
 * the singleton. A notification without contenido gets a short colored toast instead, and nothing
 * else changes.
 */
package norsatra.com.norsatra.adapters

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import norsatra.com.norsatra.R
import norsatra.com.norsatra.models.Notificaciones
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.utils.FormatoHandler
import norsatra.com.norsatra.views.ArticuloView
import norsatra.com.norsatra.views.MainView

/**
 * Data Adapter para el listado de notificaciones
 */
class AdapterNotificaciones(notificaciones: ArrayList<Notificaciones.Notificacion>, val context: Context) : RecyclerView.Adapter<AdapterNotificaciones.MyViewHolder>() {

    /**
     * Holds the list passed to the constructor, not a copy; both the row count and the binding
     * read it.
     */
    private var listado: ArrayList<Notificaciones.Notificacion> = notificaciones

    /**
     * Holds the text view and the clickable container of one item_notificacion row, found once per
     * inflated row.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var textoNotificacion: TextView
        internal var layoutNotificacion: LinearLayout

        init {
            this.textoNotificacion = itemView.findViewById(R.id.notificacion_texto) as TextView
            this.layoutNotificacion = itemView.findViewById(R.id.notificacion_layout) as LinearLayout
        }
    }

    /**
     * Crea cada uno de los recyclerview individuales que se van a mostrar dentro del listado de notificaciones
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AdapterNotificaciones.MyViewHolder {
        // Passing parent with attachToRoot false keeps its layout params; RecyclerView attaches
        // the row itself.
        val v: View = LayoutInflater.from(parent?.context).inflate(R.layout.item_notificacion, parent, false)
        return AdapterNotificaciones.MyViewHolder(v)
    }

    /**
     * Obtiene el tamaño del listado de notificaciones cargadas
     */
    override fun getItemCount(): Int {
        return listado.size
    }

    /**
     * Setea cada una de las recycler view con su información correspondiente
     */
    override fun onBindViewHolder(holder: AdapterNotificaciones.MyViewHolder?, position: Int) {
        holder!!.textoNotificacion.text = listado[position].texto
        // The font is loaded from assets on every bind rather than kept in a field.
        val font = Typeface.createFromAsset(context.assets, "Raleway-SemiBold.ttf")
        holder.textoNotificacion.typeface = font
        holder.layoutNotificacion.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // contenido is optional; the rest of the tap flow is skipped when it is null.
                if (listado[position].contenido != null) {
                    var preferencias: SharedPreferences = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
                    // apply writes the preference in the background, so the value is in memory
                    // before the fragment switch.
                    preferencias.edit().putString("callDesde", "Notificaciones").apply()
                    SingletonHandler.getInstance().cargarArticuloParcial(listado[position].contenido)
                    val fragment = ArticuloView()
                    // The cast fails with ClassCastException unless the context is a MainView.
                    val fragmentManager = (context as MainView).supportFragmentManager
                    val transaction = fragmentManager.beginTransaction()
                    transaction.replace(R.id.content_frame, fragment)
                    transaction.commit()
                } else {
                    // Both colors are passed as resource ids for the helper to resolve.
                    FormatoHandler.coloredShortToast(context, "No hay mas información para mostrar", R.color.colorAccent, R.color.blanco)
                }
            }
        })
    }
}
