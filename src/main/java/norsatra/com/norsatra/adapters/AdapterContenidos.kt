/*
 * Lists podcast contents in a RecyclerView, one item_contenido row per podcast with title, images,
 * program name, duration and summary. As in the search adapter, the rows come from a companion
 * list shared by all instances. Building an adapter empties the list, and add grows it and passes
 * it to SingletonHandler. A tap stores the podcast in SingletonHandler and writes section, title
 * and caller data to shared preferences. It then replaces the content frame with an ArticuloView
 * fragment that receives the row position.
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

class AdapterContenidos(val context: Context) : RecyclerView.Adapter<AdapterContenidos.MyViewHolder>() {
    /**
     * Empties the shared companion list so a new adapter starts with no rows.
     */
    init {
        listado = ArrayList()
    }

    /**
     * Fonts are loaded from the app assets once per adapter and reused on every bind.
     */
    private var fuenteExtraBold : Typeface = Typeface.createFromAsset(context.assets, "Raleway-ExtraBold.ttf")
    private var fuenteSemiBold : Typeface = Typeface.createFromAsset(context.assets, "Raleway-SemiBold.ttf")
    private var fuenteBold : Typeface = Typeface.createFromAsset(context.assets, "Raleway-Bold.ttf")

    companion object {
        @JvmStatic
        var listado : ArrayList<Podcasts.Podcast>  = ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent?.context).inflate(R.layout.item_contenido, parent, false)
        return MyViewHolder(v)
    }

    /**
     * Appends each podcast of the page in order, keeping the pages loaded before it.
     */
    fun add(listaPage: ArrayList<Podcasts.Podcast>) {
        (0 until listaPage.size).mapTo(listado) { listaPage[it] }
        notifyDataSetChanged()

        // Gives SingletonHandler the whole accumulated list after each append, not just the new
        // page.
        SingletonHandler.getInstance().cargarListas(listado)
    }

    override fun getItemCount(): Int {
        return listado.size
    }

    /**
     * The holder parameter is nullable here, so it is asserted non-null once and then used
     * directly.
     */
    override fun onBindViewHolder(holder: MyViewHolder?, position: Int) {
        holder!!.resumenContenido.typeface = fuenteExtraBold
        holder.nombrePrograma.typeface = fuenteSemiBold
        holder.duracionContenido.typeface = fuenteSemiBold
        holder.bajada.typeface = fuenteBold

        holder.resumenContenido.text = listado[position].titulo
        Glide.with(this.context).load(listado[position].media.img_base).into(holder.imagenContenido)
        Glide.with(this.context).load(listado[position].programa.icon).into(holder.iconoPrograma)
        holder.nombrePrograma.text = listado[position].programa.nombre
        holder.duracionContenido.text = listado[position].duracion_mp3
        holder.bajada.text = listado[position].resumen


        var cantTotalLineas = 3
        val cantLineas : Int
        val charLineas = 35

        // Uses the same line estimate as the search adapter but with 35 characters per line. A 70
        // character title gives 2 lines, so the summary gets 2 lines. A 104 character title gives
        // 104 / 35 = 2 lines, so the summary gets 2 lines. At 105 characters or more the title
        // counts as 3 lines and the summary gets 0 lines.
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
                // The podcast is stored and the preferences are written before the fragment is
                // created and shown.
                SingletonHandler.getInstance().cargarArticuloParcial(listado[position])
                setearPreferencias(position)
                iniciarFragment(position)
            }
        })
    }

    /**
     * Passes the tapped position as "posicionAux"; the context must be a MainView or the cast
     * throws.
     */
    private fun iniciarFragment(position: Int){
        val bundle = Bundle()
        bundle.putInt("posicionAux", position)
        val fragment = ArticuloView()
        fragment.arguments = bundle
        val fragmentManager = (context as MainView).supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.content_frame, fragment)
        transaction.commit()
    }

    /**
     * Saves the row's section id under "seccionBackPressed", its title and its section name in the
     * shared "Preferencias" file.
     */
    private fun setearPreferencias(position: Int){
        val preferencias = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
        val editor = preferencias.edit()
        editor.putString("seccionBackPressed", listado[position].seccion.id)
        editor.putString("titulo", listado[position].titulo)

        // A caller already set to "Listas" is kept; any other value, including a missing one that
        // reads as "", becomes "Contenidos".
        val callDesde = preferencias.getString("callDesde", "")
        if (callDesde != "Listas")
            editor.putString("callDesde", "Contenidos")

        editor.putString("seccion", listado[position].seccion.nombre)
        editor.apply()
        editor.commit()
    }

    /**
     * Looks up each row view once when the item is inflated, so binding does no findViewById
     * calls.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var resumenContenido : TextView = itemView.findViewById(R.id.busqueda_resumen)
        internal var imagenContenido : RoundedImageView = itemView.findViewById(R.id.busqueda_imagen)
        internal var nombrePrograma : TextView = itemView.findViewById(R.id.busqueda_nombre_programa)
        internal var iconoPrograma : ImageView = itemView.findViewById(R.id.busqueda_imagen_programa)
        internal var duracionContenido : TextView = itemView.findViewById(R.id.busqueda_duracion_audio)
        internal val layout : LinearLayout = itemView.findViewById(R.id.layout_buscar)
        internal var bajada : TextView = itemView.findViewById(R.id.busqueda_bajada)
    }

}
