/*
 * Binds a list of Listas.Lista items to RecyclerView rows. Each row shows the item's label in an
 * extra-bold asset font and its image loaded through Glide. Tapping a row does three things: it
 * hands the item to SingletonHandler, saves "Listas" under "callDesde" in the "Preferencias"
 * shared preferences, and replaces content_frame with a ContenidosView whose arguments describe
 * the tapped list. The context must be the MainView activity, because the click handler casts it.
 */
package norsatra.com.norsatra.adapters

import android.content.Context
import android.content.SharedPreferences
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
import norsatra.com.norsatra.R
import norsatra.com.norsatra.constants.ApiConstants
import norsatra.com.norsatra.models.Listas
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.views.ContenidosView
import norsatra.com.norsatra.views.MainView

class AdapterListas(listas: ArrayList<Listas.Lista>, val context: Context) : RecyclerView.Adapter<AdapterListas.MyViewHolder>() {

    /**
     * Caches the label, image and clickable container of one item_lista row, so binding does no
     * view lookups.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var nombreLista: TextView
        internal var imagenLista: ImageView
        internal var layoutLista: LinearLayout

        init {
            this.nombreLista = itemView.findViewById(R.id.lista_nombre) as TextView
            this.imagenLista = itemView.findViewById(R.id.lista_imagen) as ImageView
            this.layoutLista = itemView.findViewById(R.id.layout_lista) as LinearLayout
        }
    }

    /**
     * Holds the list passed to the constructor, not a copy, and it is never modified here; the row
     * count and every bind read from it.
     */
    private var listado: ArrayList<Listas.Lista> = listas

    /**
     * Crea cada uno de los recyclerview individuales que se van a mostrar dentro de la lista
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MyViewHolder {
        // Inflating with attachToRoot false gives the row the parent's layout params and leaves
        // adding it to the RecyclerView.
        val v: View = LayoutInflater.from(parent?.context).inflate(R.layout.item_lista, parent, false)
        return MyViewHolder(v)
    }

    /**
     * Obtiene el tamaño del listado de listas cargadas
     */
    override fun getItemCount(): Int {
        return listado.size
    }

    /**
     * Setea cada una de las recycler view con su información correspondiente
     */
    override fun onBindViewHolder(holder: MyViewHolder?, position: Int) {
        // The typeface is created from assets again on every bind, not cached.
        val font = Typeface.createFromAsset(context.assets, "Raleway-ExtraBold.ttf")
        holder!!.nombreLista.typeface = font
        holder.nombreLista.text = listado[position].label
        Glide.with(context).load(listado[position].imagen).into(holder.imagenLista)
        // The listener is replaced on each bind and keeps the position from that bind for all its
        // lookups into listado.
        holder.layoutLista.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                SingletonHandler.getInstance().cargarListaActualParcial(listado[position])
                val preferencias: SharedPreferences = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
                val editor = preferencias.edit()
                editor.putString("callDesde", "Listas")
                editor.apply()
                val bundle = Bundle()
                // The id is the LISTAS constant, a slash and the item id, so an item with id 7
                // yields LISTAS followed by "/7".
                bundle.putString("id", ApiConstants.LISTAS + "/" + listado[position].id)
                bundle.putString("seccion", listado[position].label)
                bundle.putString("imagenLista", listado[position].imagen)
                bundle.putString("titulo", listado[position].label)
                bundle.putBoolean("desdeListas", true)
                var fragment = ContenidosView()
                fragment.arguments = bundle
                // Throws ClassCastException if the adapter was built with any context other than a
                // MainView.
                val fragmentManager = (context as MainView).supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.content_frame, fragment)
                transaction.commit()
            }
        })
    }
}
