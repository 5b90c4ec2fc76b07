/*
 * Shows podcast search results in a RecyclerView, one item_articulo row per podcast with program
 * name, images, title, duration and summary. The rows come from a list held in the companion
 * object, so every instance shares it; building an adapter empties it, and add appends pages to
 * it. Tapping a row hands that podcast to SingletonHandler and clears the handler's content list.
 * It then opens an ArticuloView fragment inside the MainView host and records in shared
 * preferences that the call came from search.
 */
package norsatra.com.norsatra.adapters

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import norsatra.com.norsatra.R
import norsatra.com.norsatra.models.Podcasts
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.views.ArticuloView
import norsatra.com.norsatra.views.MainView

class AdapterBusqueda (val context: Context) : RecyclerView.Adapter<AdapterBusqueda.MyViewHolder>() {
    /**
     * Resets the shared companion list so a new adapter does not show rows left by an earlier
     * instance.
     */
    init {
        listado = ArrayList()
    }

    /**
     * Fonts are loaded from the app assets once per adapter and reused on every bind.
     */
    private var fuenteExtraBold : Typeface = Typeface.createFromAsset(context.assets, "Raleway-ExtraBold.ttf")
    private var fuenteMedium : Typeface = Typeface.createFromAsset(context.assets, "Raleway-Medium.ttf")
    private var fuenteBold : Typeface = Typeface.createFromAsset(context.assets, "Raleway-Bold.ttf")

    companion object {
        // Kept in the companion so the list outlives any single adapter and all instances see the
        // same rows.
        @JvmStatic
        var listado : ArrayList<Podcasts.Podcast>  = ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent?.context).inflate(R.layout.item_articulo, parent, false)
        return MyViewHolder(v)
    }

    /**
     * Appends each podcast of the page in order after the earlier pages, then redraws the whole
     * list.
     */
    fun add(listaPage: ArrayList<Podcasts.Podcast>) {
        (0 until listaPage.size).mapTo(listado) { listaPage[it] }
        notifyDataSetChanged()
    }

    /**
     * Replaces the shared list with a new empty one rather than clearing the old object.
     */
    fun remove() {
        listado = ArrayList()
    }

    override fun getItemCount(): Int {
        return listado.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.resumenPrograma.typeface = fuenteExtraBold
        holder.nombrePrograma.typeface = fuenteMedium
        holder.duracionAudio.typeface = fuenteMedium
        holder.bajada.typeface = fuenteBold

        holder.nombrePrograma.text = listado[position].programa.nombre
        Glide.with(this.context).load(listado[position].media.img_base).into(holder.imagenPrograma)
        Glide.with(this.context).load(listado[position].programa.icon).into(holder.miniImagenPrograma)
        holder.resumenPrograma.text = listado[position].titulo
        holder.duracionAudio.text = listado[position].duracion_mp3
        holder.bajada.text = listado[position].resumen

        var cantTotalLineas = 3
        val cantLineas : Int
        val charLineas = 30

        // Estimates the title's line count at 30 characters per line, capped at three from 105
        // characters. A 20 character title gives 1 line, so the summary gets 1 line. A 60
        // character title gives 60 / 30 = 2, so the summary gets 2 lines. A 95 character title
        // gives 3, so the summary gets 0 lines.
        cantLineas = when {
            listado[position].titulo.length >= 105 -> 3
            listado[position].titulo.length >= charLineas -> listado[position].titulo.length / charLineas
            else -> 1
        }

        // La bajada muestra tantas líneas como ocupa el título, y se oculta si este llega a tres
        cantTotalLineas = if ((cantTotalLineas - cantLineas) <= 0)
            0
        else
            cantLineas

        holder.bajada.maxLines = cantTotalLineas

        holder.layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Resets the stored "posicion" to 0 before the article opens.
                val preferencias = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
                val editor = preferencias.edit()
                editor.putInt("posicion", 0)
                editor.apply()
                editor.commit()

                // The chosen podcast is stored in SingletonHandler before the fragment is created.
                SingletonHandler.getInstance().cargarArticuloParcial(listado[position])
                SingletonHandler.getInstance().borrarListaContenidos()

                val bundle = Bundle()
                // The bundle marks this adapter as the fragment's caller.
                bundle.putString("callDesde", "AdapterBusqueda")
                val fragment = ArticuloView()
                fragment.arguments = bundle
                // The adapter's context must be a MainView; any other context throws
                // ClassCastException here.
                val fragmentManager = (context as MainView).supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.content_frame, fragment)
                transaction.commit()
                // Runs after the transaction is committed and stores "Busqueda" as the caller in
                // preferences.
                setearPreferencias()
            }
        })

    }

    /**
     * Looks up each row view once when the item is inflated, so binding does no findViewById
     * calls.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var resumenPrograma : TextView = itemView.findViewById(R.id.busqueda_resumen)
        internal var miniImagenPrograma : ImageView = itemView.findViewById(R.id.busqueda_imagen_programa)
        internal var imagenPrograma : RoundedImageView = itemView.findViewById(R.id.busqueda_imagen)
        internal var nombrePrograma : TextView = itemView.findViewById(R.id.busqueda_nombre_programa)
        internal var duracionAudio : TextView = itemView.findViewById(R.id.busqueda_duracion_audio)
        internal var layout : LinearLayout = itemView.findViewById(R.id.layout_buscar)
        internal var bajada : TextView = itemView.findViewById(R.id.busqueda_bajada)
    }

    /**
     * Writes to the same "Preferencias" file and "callDesde" key that AdapterContenidos reads and
     * updates.
     */
    private fun setearPreferencias(){
        val preferencias = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
        val editor = preferencias.edit()

        editor.putString("callDesde", "Busqueda")
        editor.apply()
        editor.commit()
    }

}
