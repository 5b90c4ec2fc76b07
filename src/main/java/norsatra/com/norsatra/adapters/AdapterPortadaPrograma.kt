/*
 * Binds each Subprograma of a program's front page to a card showing its current content: section
 * name, title, summary, mp3 duration, main image and program icon. The three Raleway typefaces are
 * loaded once in init, and cargarFuentes applies them on every bind. Each card has two tap
 * targets. The footer opens a ContenidosView for that section, built from idPrograma and the
 * subprogram id. The card body puts the content into SingletonHandler and opens an ArticuloView.
 * Both taps save "Portada" under "callDesde" and need the context to be a MainView.
 */
package norsatra.com.norsatra.adapters

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import norsatra.com.norsatra.R
import norsatra.com.norsatra.models.PortadaPrograma
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.views.ArticuloView
import norsatra.com.norsatra.views.ContenidosView
import norsatra.com.norsatra.views.MainView

/**
 * Data Adapter para cada una de las secciones que se muestran en la portada de un programa (RecyclerView)
 */
class AdapterPortadaPrograma(subprogramas: List<PortadaPrograma.Subprograma>, val context: Context, private val idPrograma: String) : RecyclerView.Adapter<AdapterPortadaPrograma.MyViewHolder>() {
    /**
     * Every field is looked up inside the include_programa child, and that child is found again
     * for each of the eleven lookups.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var seccion: TextView
        internal var iconoPrograma: ImageView
        internal var imagenSubPrograma: RoundedImageView
        internal var resumenPrograma: TextView
        internal var miniNombrePrograma: TextView
        internal var miniIconoPrograma: ImageView
        internal var duracionPrograma: TextView
        internal var footer: RelativeLayout
        internal var footerTexto: TextView
        internal var layoutGeneral: LinearLayout
        internal var bajada: TextView

        init {

            this.bajada = itemView.findViewById<View>(R.id.include_programa).findViewById<View>(R.id.inicio_programa_bajada) as TextView
            this.seccion = itemView.findViewById<View>(R.id.include_programa).findViewById<View>(R.id.programa_nombre) as TextView
            this.iconoPrograma = itemView.findViewById<View>(R.id.include_programa).findViewById<View>(R.id.icono_programa) as ImageView
            this.imagenSubPrograma = itemView.findViewById<View>(R.id.include_programa).findViewById<View>(R.id.inicio_programa_imagen) as RoundedImageView
            this.resumenPrograma = itemView.findViewById<View>(R.id.include_programa).findViewById<View>(R.id.inicio_programa_titulo) as TextView
            this.miniNombrePrograma = itemView.findViewById<View>(R.id.include_programa).findViewById<View>(R.id.inicio_programa_nombre_programa) as TextView
            this.miniIconoPrograma = itemView.findViewById<View>(R.id.include_programa).findViewById<View>(R.id.inicio_programa_icono_programa) as ImageView
            this.duracionPrograma = itemView.findViewById<View>(R.id.include_programa).findViewById<View>(R.id.inicio_programa_duracion) as TextView
            this.footer = itemView.findViewById<View>(R.id.include_programa).findViewById<View>(R.id.programa_layout_footer) as RelativeLayout
            this.footerTexto = itemView.findViewById<View>(R.id.include_programa).findViewById<View>(R.id.footer_texto) as TextView
            this.layoutGeneral = itemView.findViewById<View>(R.id.include_programa).findViewById<View>(R.id.layout_inicio_programa) as LinearLayout
        }
    }

    /**
     * Keeps the list given to the constructor; it is read by index both while binding and later
     * inside click listeners.
     */
    private var listado: List<PortadaPrograma.Subprograma> = subprogramas
    private var fuenteSemiBold: Typeface
    private var fuenteExtraBold: Typeface
    private var fuenteBold: Typeface

    /**
     * Creates each typeface once per adapter, so binding rows does no asset reads.
     */
    init {
        fuenteSemiBold = Typeface.createFromAsset(context.assets, "Raleway-SemiBold.ttf")
        fuenteExtraBold = Typeface.createFromAsset(context.assets, "Raleway-ExtraBold.ttf")
        fuenteBold = Typeface.createFromAsset(context.assets, "Raleway-Bold.ttf")
    }

    /**
     * Crea cada uno de los recyclerview individuales que se van a mostrar en cada programa
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MyViewHolder {
        // The parent supplies layout params but is not attached to, as RecyclerView requires.
        val v: View = LayoutInflater.from(parent?.context).inflate(R.layout.item_portada, parent, false)
        return MyViewHolder(v)
    }

    /**
     * Obtiene el tamaño del listado de cada uno de los programas cargados
     */
    override fun getItemCount(): Int {
        return listado.size
    }

    /**
     * Setea cada una de las recycler view con su información correspondiente, y seteando las fuentes para cada uno de los textviews
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        cargarInformacion(holder, position)
    }

    /**
     * Fills every view of the holder from listado[position], including nested contenido fields,
     * then sets fonts, limits the summary length and attaches both click listeners.
     */
    fun cargarInformacion(holder: MyViewHolder, position: Int) {
        holder.seccion.text = listado[position].contenido.seccion.nombre
        holder.miniNombrePrograma.text = listado[position].nombre
        holder.resumenPrograma.text = listado[position].contenido.titulo
        holder.duracionPrograma.text = listado[position].contenido.duracion_mp3
        holder.bajada.text = listado[position].contenido.resumen
        holder.footerTexto.text = "Mas audios de " + listado[position].contenido.seccion.nombre
        Glide.with(context).load(listado[position].contenido.media.img_base).into(holder.imagenSubPrograma)
        Glide.with(context).load(listado[position].contenido.programa.icon).into(holder.iconoPrograma)
        Glide.with(context).load(listado[position].contenido.programa.icon).into(holder.miniIconoPrograma)
        cargarFuentes(holder)
        // Estimates the title's line count at 30 characters per line. A title of 105 or more
        // characters counts as 2 lines. Between 30 and 104 characters it is length / 30, so 95
        // gives 3. Under 30 it counts as 1.
        val charLineas = 30
        var cantLineas: Int
        if (listado[position].contenido.titulo.length >= 105) {
            cantLineas = 2
        } else if (listado[position].contenido.titulo.length >= charLineas) {
            cantLineas = listado[position].contenido.titulo.length / charLineas
        } else {
            cantLineas = 1
        }
        // The summary gets 1 line when the title counts as 1 line, and 0 lines otherwise. A
        // 45-character title gives 1 and so one summary line. A 70-character title gives 2, so 2 -
        // 2 is 0 and setMaxLines(0) shows none.
        var cantTotalLineas: Int = 2
        if (cantTotalLineas - cantLineas <= 0) {
            cantTotalLineas = 0
        } else {
            cantTotalLineas = cantLineas
        }

        holder.bajada.setMaxLines(cantTotalLineas)
        // The footer opens the section's content list, with an id made of idPrograma, a slash and
        // the subprogram id, for example "X/12" for program X and subprogram 12.
        holder.footer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                bundle.putString("id", idPrograma + "/" + listado.get(position).id)
                bundle.putString("seccion", listado.get(position).contenido.seccion.nombre)
                bundle.putString("titulo", listado.get(position).contenido.titulo)
                val preferencias: SharedPreferences = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
                val editor = preferencias.edit()
                editor.putString("callDesde", "Portada")
                editor.apply()
                iniciarFragment(ContenidosView(), bundle)
            }
        })
        // Tapping the card body loads the partial article into the singleton before ArticuloView
        // is created, and passes posicion 0 in its arguments.
        holder.layoutGeneral.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                SingletonHandler.getInstance().cargarArticuloParcial(listado.get(position).contenido)
                setearPreferencias()
                val bundle = Bundle()
                bundle.putInt("posicion", 0)
                iniciarFragment(ArticuloView(), bundle)
            }
        })

    }

    /**
     * Saves "Portada" under "callDesde", the same value the footer click writes inline.
     */
    private fun setearPreferencias() {
        val preferencias: SharedPreferences = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
        val editor = preferencias.edit()
        editor.putString("callDesde", "Portada")
        editor.apply()
        editor.commit()
    }

    /**
     * The bundle becomes the fragment's arguments only when given; both callers here pass one. The
     * cast to MainView throws if the context is another kind.
     */
    private fun iniciarFragment(fragment: Fragment, bundle: Bundle? = null) {
        if (bundle != null) {
            fragment.arguments = bundle
        }
        val fragmentManager = (context as MainView).supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.content_frame, fragment)
        transaction.commit()
    }

    /**
     * Uses the fonts loaded in init: ExtraBold for section and title, SemiBold for program name
     * and duration, Bold for footer and summary.
     */
    fun cargarFuentes(holder: AdapterPortadaPrograma.MyViewHolder) {
        holder.seccion.typeface = this.fuenteExtraBold
        holder.miniNombrePrograma.typeface = this.fuenteSemiBold
        holder.resumenPrograma.typeface = this.fuenteExtraBold
        holder.duracionPrograma.typeface = this.fuenteSemiBold
        holder.footerTexto.typeface = this.fuenteBold
        holder.bajada.typeface = this.fuenteBold
    }

}
