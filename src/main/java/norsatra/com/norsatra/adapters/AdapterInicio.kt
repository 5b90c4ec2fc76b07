/*
 * Feeds the home screen's RecyclerView from a list of InicioDataSet items and picks a row layout
 * for each item from the ordinal of its tipo. onCreateViewHolder inflates that layout and wraps it
 * in the matching holder class. onBindViewHolder sends the same ordinal to a cargar method, which
 * fills texts, fonts and Glide images from the item at that position. Taps on podcast rows load
 * the item's podcast into SingletonHandler, write position hints to the "Preferencias" shared
 * preferences and then replace the fragment in R.id.content_frame of the hosting MainView. Other
 * rows pass their taps to ACTION_VIEW intents or to RedesSociales.
 */
package norsatra.com.norsatra.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.Spannable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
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
import norsatra.com.norsatra.models.EnumTipos
import norsatra.com.norsatra.models.InicioDataSet
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.utils.FormatoHandler
import norsatra.com.norsatra.utils.RedesSociales
import norsatra.com.norsatra.views.ArticuloView
import norsatra.com.norsatra.views.MainView
import norsatra.com.norsatra.views.PortadaProgramaView

/**
 * The context must be a MainView for any fragment-opening tap to work, because iniciarFragment and
 * the program footer cast it to reach supportFragmentManager; otherwise the cast throws. lista is
 * read by index on every bind and click, so its order defines row order.
 */
class AdapterInicio(var context: Context, private var lista: ArrayList<InicioDataSet>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The five typefaces are created once per adapter from the app assets and reused by every
     * bound row instead of being reloaded per bind.
     */
    private val fuenteRegular = Typeface.createFromAsset(context.assets, "Raleway-Regular.ttf")
    private val fuenteSemiBold = Typeface.createFromAsset(context.assets, "Raleway-SemiBold.ttf")
    private val fuenteExtraBold = Typeface.createFromAsset(context.assets, "Raleway-ExtraBold.ttf")
    private val fuenteBold = Typeface.createFromAsset(context.assets, "Raleway-Bold.ttf")
    private val fuenteMedium = Typeface.createFromAsset(context.assets, "Raleway-Medium.ttf")

    /**
     * Target of the ACTION_VIEW intent fired by the FooterCientochenta row.
     */
    private val URL_180 = "http://www.180.com.uy"

    /**
     * The view type is the enum ordinal, so onCreateViewHolder and onBindViewHolder must compare
     * against the same EnumTipos ordinals; reordering the enum changes these numbers but keeps
     * both switches consistent.
     */
    override fun getItemViewType(position: Int): Int {
        return lista[position].tipo.ordinal
    }

    /**
     * Both TOP and DESTACADAS inflate item_inicio_articulo into an Articulo holder, so the two
     * types share one layout and one binder. Any ordinal not listed here throws a
     * NullPointerException instead of returning a holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {

        return when(viewType) {

            EnumTipos.TOP.ordinal -> Articulo(LayoutInflater.from(parent!!.context)
                    .inflate(R.layout.item_inicio_articulo, parent, false))

            EnumTipos.LOGO_CIENTOCHENTA.ordinal -> LogoCientochenta(LayoutInflater.from(parent!!.context)
                    .inflate(R.layout.item_inicio_cientochenta_logo, parent, false))

            EnumTipos.CIENTOCHENTA.ordinal -> Cientochenta(LayoutInflater.from(parent!!.context)
                    .inflate(R.layout.item_inicio_cientochenta, parent, false))

            EnumTipos.FOOTER_CIENTOCHENTA.ordinal -> FooterCientochenta(LayoutInflater.from(parent!!.context)
                    .inflate(R.layout.item_inicio_cientochenta_footer, parent, false))

            EnumTipos.DESTACADAS.ordinal -> Articulo(LayoutInflater.from(parent!!.context)
                    .inflate(R.layout.item_inicio_articulo, parent, false))

            EnumTipos.BOXS.ordinal -> Box(LayoutInflater.from(parent!!.context)
                    .inflate(R.layout.item_inicio_boxs, parent, false))

            EnumTipos.PROGRAMA.ordinal -> Programa(LayoutInflater.from(parent!!.context)
                    .inflate(R.layout.item_inicio_programas, parent, false))

            EnumTipos.INICIO_FOOTER.ordinal -> InicioFooter(LayoutInflater.from(parent!!.context)
                    .inflate(R.layout.item_inicio_footer, parent, false))

            else -> throw NullPointerException()
        }

    }

    /**
     * Dispatch uses the holder's own itemViewType, so the cast inside each cargar method always
     * matches the holder created for that type. An unlisted type binds nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

        when(holder!!.itemViewType) {
            EnumTipos.TOP.ordinal -> cargarArticulo(holder,position)
            EnumTipos.LOGO_CIENTOCHENTA.ordinal -> cargarLogoCientochenta(holder, position)
            EnumTipos.CIENTOCHENTA.ordinal -> cargarCientochenta(holder, position)
            EnumTipos.FOOTER_CIENTOCHENTA.ordinal -> cargarFooterCientochenta(holder)
            EnumTipos.DESTACADAS.ordinal -> cargarArticulo(holder, position)
            EnumTipos.BOXS.ordinal -> cargarBox(holder, position)
            EnumTipos.PROGRAMA.ordinal -> cargarListadoProgramas(holder, position)
            EnumTipos.INICIO_FOOTER.ordinal -> cargarFooterInicio(holder, position)
        }

    }

    //----------------------- Footer del Inicio

    class InicioFooter(itemView: View): RecyclerView.ViewHolder(itemView)  {
        /**
         * Text view for the footer credits; linkLithium fills it with HTML and makes its anchors
         * tappable.
         */
        internal var footerTexto = itemView.findViewById<TextView>(R.id.texto_footer)
        internal var facebook = itemView.findViewById<ImageView>(R.id.footer_facebook)
        internal var instagram = itemView.findViewById<ImageView>(R.id.footer_instagram)
        internal var twitter = itemView.findViewById<ImageView>(R.id.footer_twitter)
    }

    /**
     * The item at this position must carry non-null facebook, instagram and twitter values. Each
     * listener reads its value with !! only when tapped, so a null value throws at tap time, not
     * at bind time.
     */
    private fun cargarFooterInicio(holder: RecyclerView.ViewHolder, position: Int) {

        val viewHolder = holder as InicioFooter

        viewHolder.footerTexto.typeface = fuenteMedium

        viewHolder.facebook.setOnClickListener {
            RedesSociales.facebook(context, lista[position].facebook!!)
        }

        viewHolder.instagram.setOnClickListener {
            RedesSociales.instagram(context, lista[position].instagram!!)
        }

        viewHolder.twitter.setOnClickListener {
            RedesSociales.twitter(context, lista[position].twitter!!)
        }

        // Sets the footer text and its link behaviour on every bind, overwriting whatever the
        // layout held.
        linkLithium(viewHolder.footerTexto)

    }


    //-----------------------/ Footer del Inicio


    //----------------------- Programas
    class Programa(itemView: View): RecyclerView.ViewHolder(itemView)  {
         /**
          * Holder for a program row. One icon URL feeds both iconoPrograma and
          * iconoProgramaGrande, and bajada's visible lines depend on the title length.
          */
         internal var imagenArticulo = itemView.findViewById<RoundedImageView>(R.id.inicio_programa_imagen)
         internal var nombreProgramaProg = itemView.findViewById<TextView>(R.id.programa_nombre)
         internal var nombreSubprograma = itemView.findViewById<TextView>(R.id.inicio_programa_nombre_programa)
         internal var iconoPrograma = itemView.findViewById<ImageView>(R.id.inicio_programa_icono_programa)
         internal var iconoProgramaGrande = itemView.findViewById<ImageView>(R.id.icono_programa)
         internal var resumen = itemView.findViewById<TextView>(R.id.inicio_programa_titulo)  // Titulo del audio
         internal var duracion = itemView.findViewById<TextView>(R.id.inicio_programa_duracion)
         internal var footer = itemView.findViewById<RelativeLayout>(R.id.programa_layout_footer)
         internal var footerTexto = itemView.findViewById<TextView>(R.id.footer_texto)
         internal var layoutPrograma = itemView.findViewById<LinearLayout>(R.id.layout_inicio_programa)
         internal var bajada = itemView.findViewById<TextView>(R.id.inicio_programa_bajada)
    }

    /**
     * Fills a program row and wires two taps. The body opens ArticuloView for the item's podcast.
     * The footer opens PortadaProgramaView for the item's program.
     */
    @SuppressLint("ApplySharedPref")
    private fun cargarListadoProgramas(holder: RecyclerView.ViewHolder, position: Int) {

        val viewHolder = holder as Programa

        viewHolder.nombreProgramaProg.text = lista[position].nombrePrograma
        viewHolder.duracion.text = lista[position].duracion

        // Footer caption is the fixed prefix "Más audios de " followed by the item's program name.
        viewHolder.footerTexto.text = "Más audios de " + lista[position].nombrePrograma

        viewHolder.resumen.text = lista[position].titulo
        viewHolder.nombreSubprograma.text = lista[position].nombrePrograma
        viewHolder.bajada.text = lista[position].bajada

        Glide.with(context)
                .load(lista[position].imagen)
                .into(viewHolder.imagenArticulo)

        Glide.with(context)
                .load(lista[position].icono)
                .into(viewHolder.iconoPrograma)

        // The same icono URL is loaded a second time into the larger icon view.
        Glide.with(context)
                .load(lista[position].icono)
                .into(viewHolder.iconoProgramaGrande)


        // Chooses how many lines of bajada to show from the title length. Titles of 105 characters
        // or more count as 2. Shorter titles of at least 30 count as length / 30, and anything
        // under 30 counts as 1.
        var cantLineas: Int
        val charLineas = 30

        if (lista[position].titulo.length  >= 105) {
            cantLineas = 2
        }
        else {
            if (lista[position].titulo.length  >= charLineas) {
                cantLineas = lista[position].titulo.length / charLineas
            }
            else
                cantLineas = 1
        }


        // Any count of 2 or more becomes 0. Worked values: a 45-character title gives 45 / 30 = 1,
        // so bajada keeps 1 line. A 70-character title gives 2, which becomes 0. A 120-character
        // title is capped at 2 and also becomes 0. Bajada therefore shows one line only for titles
        // under 60 characters.
        cantLineas = if (2-cantLineas <= 0) 0 else  cantLineas

        viewHolder.bajada.maxLines = cantLineas

        viewHolder.nombreProgramaProg.typeface = fuenteExtraBold
        viewHolder.resumen.typeface = fuenteExtraBold
        viewHolder.nombreSubprograma.typeface = fuenteSemiBold
        viewHolder.duracion.typeface = fuenteSemiBold
        viewHolder.footerTexto.typeface = fuenteBold
        viewHolder.bajada.typeface = fuenteBold

        // Order matters here. The podcast is loaded first, then setearPreferencias stores this
        // position under "posicion" and "scrollTo", and then "posicion" is overwritten with 0.
        // Tapping row 5 therefore leaves posicion = 0 and scrollTo = 5 before ArticuloView
        // replaces the current fragment.
        viewHolder.layoutPrograma.setOnClickListener {

            SingletonHandler.getInstance().cargarArticuloParcial(lista[position].podcast)  ///// Podcast del programa
            setearPreferencias(position)
            SingletonHandler.getInstance().borrarListaContenidos()
            val preferencias = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
            val editor = preferencias.edit()
            editor.putInt ("posicion", 0)
            editor.apply()
            editor.commit()
            iniciarFragment()
        }


        // Stores "Inicio" as the caller and this row's position as scrollTo before navigating to
        // the program's cover.
        viewHolder.footer.setOnClickListener {

            val preferencias = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
            val editor = preferencias.edit()
            editor.putString ("callDesde", "Inicio")
            editor.putInt ("scrollTo", position)
            editor.apply()
            editor.commit()

            // The cached subprogram list is cleared only when a current program is already set and
            // its nombre differs from this row's program name. Opening the same program again
            // keeps the list, and the row's program is then loaded as current either way.
            if (SingletonHandler.getInstance().obtenerProgramaActual() != null && SingletonHandler.getInstance().obtenerProgramaActual().nombre != lista[position].nombrePrograma)
                SingletonHandler.getInstance().borrarListaSubprogramas()
            SingletonHandler.getInstance().cargarProgramaActual(lista[position].podcast.programa)

            // PortadaProgramaView receives the item's id and program name through its arguments
            // bundle.
            val bundle = Bundle()
            bundle.putString("id", lista[position].id)
                bundle.putString("nombrePrograma", lista[position].nombrePrograma)

            val fragment = PortadaProgramaView()
            fragment.arguments = bundle

            // Casting context to MainView is what gives access to the fragment manager; the new
            // fragment replaces whatever occupies content_frame.
            val fragmentManager = (context as MainView).supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.content_frame, fragment)
            transaction.commit()

        }

    }
    //-----------------------/ Programas



    //-----------------------180º
    class LogoCientochenta(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal var imagenCientochenta = itemView.findViewById<ImageView>(R.id.cientochenta_imagen)
    }

    /**
     * The logo row only loads its image; it has no text, fonts or click handling.
     */
    private fun cargarLogoCientochenta(holder: RecyclerView.ViewHolder, position: Int) {

        val viewHolder = holder as LogoCientochenta
        Glide.with(context)
                .load(lista[position].imagenCientochenta)
                .into(viewHolder.imagenCientochenta)


    }

    class FooterCientochenta(itemView: View): RecyclerView.ViewHolder(itemView)  {
        internal var masNotas = itemView.findViewById<TextView>(R.id.inicio_footer_cientochenta_masnotas)
        internal var layoutFooter = itemView.findViewById<RelativeLayout>(R.id.layout_footer)
    }

    /**
     * Binding ignores the position because this footer's content is fixed: a bold caption and a
     * tap that opens URL_180 through ACTION_VIEW.
     */
    private fun cargarFooterCientochenta(holder: RecyclerView.ViewHolder) {

        val viewHolder = holder as FooterCientochenta
        viewHolder.masNotas.typeface = fuenteBold
        viewHolder.layoutFooter.setOnClickListener {
            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(URL_180))
            context.startActivity(webIntent)
        }

    }

    class Cientochenta(itemView: View): RecyclerView.ViewHolder(itemView)  {
        internal var imagen = itemView.findViewById<RoundedImageView>(R.id.inicio_cientochenta_imagen)
        internal var titulo = itemView.findViewById<TextView>(R.id.inicio_cientochenta_titulo)
        internal var footer = itemView.findViewById<TextView>(R.id.inicio_cientochenta_footer)
        internal var layoutCientochenta = itemView.findViewById<LinearLayout>(R.id.layout_cientochenta)
    }

    /**
     * Fills a Cientochenta row from the item. Tapping it opens the item's own url through
     * ACTION_VIEW instead of opening an in-app fragment.
     */
    private fun cargarCientochenta(holder: RecyclerView.ViewHolder, position: Int) {

        val viewHolder = holder as Cientochenta
        Glide.with(context)
                .load(lista[position].imagen)
                .into(viewHolder.imagen)

        viewHolder.titulo.text = lista[position].titulo
        // The footer line joins the section name and the formatted publish date with a padded
        // vertical bar.
        viewHolder.footer.text = lista[position].seccion + "    |    " + FormatoHandler.formatearFecha(lista[position].fechaPublicado)
        viewHolder.titulo.typeface = fuenteExtraBold
        viewHolder.footer.typeface = fuenteBold

        viewHolder.layoutCientochenta.setOnClickListener {

            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(lista[position].url))
            context.startActivity(webIntent)
        }

    }

    //-----------------------/ 180º

    //----------------------- Boxs
    class Box(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal var imagen = itemView.findViewById<RoundedImageView>(R.id.inicio_box_imagen)
        internal var titulo = itemView.findViewById<TextView>(R.id.inicio_box_titulo)
        internal var iconoPrograma = itemView.findViewById<ImageView>(R.id.inicio_box_icono_programa)
        internal var nombrePrograma = itemView.findViewById<TextView>(R.id.inicio_box_nombre_programa)
        internal var duracion = itemView.findViewById<TextView>(R.id.inicio_box_duracion)
        internal var boxLayout = itemView.findViewById<LinearLayout>(R.id.inicio_box_layout)
        internal var bajada = itemView.findViewById<TextView>(R.id.inicio_box_bajada)
    }

    /**
     * Box rows bind like program rows but allow up to two bajada lines, with a 35-character unit
     * and a cap of 3.
     */
    private fun cargarBox(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as Box

        Glide.with(context)
                .load(lista[position].imagen)
                .into(viewHolder.imagen)

        Glide.with(context)
                .load(lista[position].icono)
                .into(viewHolder.iconoPrograma)

        viewHolder.titulo.text = lista[position].titulo
        viewHolder.nombrePrograma.text = lista[position].nombrePrograma
        viewHolder.duracion.text = lista[position].duracion
        viewHolder.bajada.text = lista[position].bajada

        // Titles of 105 characters or more count as 3. Shorter titles of at least 35 count as
        // length / 35, and anything under 35 counts as 1.
        var cantLineas: Int
        val charLineas = 35

        if (lista[position].titulo.length  >= 105) {
            cantLineas = 3
        }
        else {
            if (lista[position].titulo.length  >= charLineas) {
                cantLineas = lista[position].titulo.length / charLineas
            }
            else
                cantLineas = 1
        }

        // Any count of 3 or more becomes 0. Worked values: a 50-character title gives 1 line of
        // bajada. An 80-character title gives 80 / 35 = 2 lines. A 110-character title is capped
        // at 3 and becomes 0. Titles of 105 characters or more therefore show no bajada lines.
        cantLineas = if (3-cantLineas <= 0) 0 else  cantLineas
        viewHolder.bajada.maxLines = cantLineas

        viewHolder.titulo.typeface = fuenteExtraBold
        viewHolder.nombrePrograma.typeface = fuenteSemiBold
        viewHolder.duracion.typeface = fuenteSemiBold
        viewHolder.bajada.typeface = fuenteBold

        // The same sequence as a program row body: load the podcast, store the position hints,
        // clear the content list, reset "posicion" to 0 and then open ArticuloView.
        viewHolder.boxLayout.setOnClickListener {
            SingletonHandler.getInstance().cargarArticuloParcial(lista[position].podcast)
            setearPreferencias(position)
            SingletonHandler.getInstance().borrarListaContenidos()
            val preferencias = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
            val editor = preferencias.edit()
            editor.putInt ("posicion", 0)
            editor.apply()
            editor.commit()
            iniciarFragment()
        }


    }
    //-----------------------/ Boxs

    //----------------------- Listado de articulos
    class Articulo(itemView: View): RecyclerView.ViewHolder(itemView)  {
        internal var imagen = itemView.findViewById<ImageView>(R.id.inicio_item1_imagen)
        internal var icono = itemView.findViewById<ImageView>(R.id.inicio_articulo_icono_programa)
        internal var seccion = itemView.findViewById<TextView>(R.id.inicio_articulo_seccion)
        internal var titulo = itemView.findViewById<TextView>(R.id.inicio_articulo_titulo)
        internal var contenido = itemView.findViewById<TextView>(R.id.inicio_articulo_contenido)
        internal var nombrePrograma = itemView.findViewById<TextView>(R.id.inicio_nombre_programa)
        internal var duracion =  itemView.findViewById<TextView>(R.id.inicio_duracion)
        internal var fecha = itemView.findViewById<TextView>(R.id.inicio_fecha)
        internal var layoutArticulo = itemView.findViewById<LinearLayout>(R.id.layout_articulo)
    }

    /**
     * Shared binder for TOP and DESTACADAS rows. It fills texts and images, formats the date when
     * long enough and makes the whole row open ArticuloView for the item's podcast.
     */
    private fun cargarArticulo(holder: RecyclerView.ViewHolder, position: Int) {

        val viewHolder = holder as Articulo

        Glide.with(context)
                .load(lista[position].imagen)
                .into(viewHolder.imagen)

        Glide.with(context)
                .load(lista[position].icono)
                .into(viewHolder.icono)

        viewHolder.seccion.text = lista[position].seccion
        viewHolder.titulo.text = lista[position].titulo
        viewHolder.contenido.text = lista[position].contenido
        viewHolder.nombrePrograma.text = lista[position].nombrePrograma
        viewHolder.duracion.text = lista[position].duracion

        // Dates of 4 or fewer characters are not formatted, and the fecha text is left empty.
        if (lista[position].fecha.length > 4)
            viewHolder.fecha.text = FormatoHandler.formatearFecha(lista[position].fecha)
        else
            viewHolder.fecha.text = ""

        // setearPreferencias writes this position to "posicion", and the lines after it reset that
        // key to 0, so only "scrollTo" keeps the row's position.
        viewHolder.layoutArticulo.setOnClickListener {

            SingletonHandler.getInstance().cargarArticuloParcial(lista[position].podcast)
            setearPreferencias(position)
            SingletonHandler.getInstance().borrarListaContenidos()
            val preferencias = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
            val editor = preferencias.edit()
            editor.putInt ("posicion", 0)
            editor.apply()
            editor.commit()
            iniciarFragment()
        }

        viewHolder.seccion.typeface = fuenteSemiBold
        viewHolder.titulo.typeface = fuenteExtraBold
        viewHolder.contenido.typeface = fuenteRegular
        viewHolder.nombrePrograma.typeface = fuenteSemiBold
        viewHolder.duracion.typeface = fuenteSemiBold
        viewHolder.fecha.typeface = fuenteSemiBold

    }

    /**
     * Writes the tapped position under both "posicion" and "scrollTo", and "Inicio" under
     * "callDesde", in the shared "Preferencias" file. Every caller runs this before it resets
     * "posicion" to 0.
     */
    private fun setearPreferencias(position: Int) {
        val preferencias = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
        val editor = preferencias.edit()
        editor.putInt ("posicion", position)

        // Para la parte de "Tambien podes escuchar"
        editor.putString ("callDesde", "Inicio")
        // Uses the same adapter position as "posicion", so both keys hold one index until a caller
        // overwrites "posicion".
        editor.putInt ("scrollTo", position)
        editor.apply()
        editor.commit()
    }

    //-----------------------/ Listado de articulos


    //----------------------- Global

    private fun iniciarFragment() {
        // Always creates a fresh ArticuloView with no arguments. That fragment gets what it shows
        // from SingletonHandler and the preferences written just before this call.
        val fragment: Fragment = ArticuloView()
        val fragmentManager = (context as MainView).supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.content_frame, fragment)
        transaction.commit()
    }

    /**
     * Turns the fixed HTML credits into styled text whose anchors stay tappable but are drawn
     * without an underline.
     */
    private fun linkLithium(textView: TextView) {

        // Only the anchor tag in this markup produces a URLSpan; the rest becomes plain text with
        // line breaks.
        val html = "Calle Ejemplo 123<br>555 0 100 0000 · hola@radio.example<br>Contacto Comercial: Ana Ejemplo - ventas@comercial.example<br>Desarrolo de la app: <a href=\"https://desarrollo.example\" style=\"text-decoration: none\"><font color=\"FFC200\">Estudio Ejemplo</font></a>  |  Hosting: netuy.net<br>Diseño de la app y desarrollo de la API: Departamento Digital de Radio Ejemplo"

        // LinkMovementMethod is what routes taps on URLSpans to their links; without it the
        // anchors would render but not respond.
        textView.movementMethod = LinkMovementMethod.getInstance()

        // The cast relies on Html.fromHtml returning a mutable spanned object, which setSpan below
        // requires.
        val texto = Html.fromHtml(html) as Spannable
        // Every URLSpan gets an extra span over exactly its own start and end, so only link text
        // loses the underline.
        val spans = texto.getSpans(0, texto.length, URLSpan::class.java)
        for (i in spans.indices) {

            val link = spans[i]
            texto.setSpan(object : UnderlineSpan() {
                override fun updateDrawState(tp: TextPaint) {
                    tp.isUnderlineText = false // remove the underline
                }

            }, texto.getSpanStart(link), texto.getSpanEnd(link), 0)

        }

        textView.text = texto

    }

    /**
     * The row count equals the list size, so every index passed to the bind methods is valid for
     * lista.
     */
    override fun getItemCount(): Int {
        return lista.size
    }

}
