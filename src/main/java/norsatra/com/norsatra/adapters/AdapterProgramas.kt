/*
 * Shows each program as a row with its name in a bold asset font and its icon loaded through
 * Glide. Tapping a row stores the chosen program in SingletonHandler and in the "Preferencias"
 * shared preferences. It then swaps a PortadaProgramaView fragment into the content frame, passing
 * the program id and name as arguments. If a different program was current, the stored subprogram
 * list is cleared first. The context must be a MainView, because the click handler casts it to
 * reach the fragment manager.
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

import norsatra.com.norsatra.R
import norsatra.com.norsatra.models.Programas
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.views.MainView
import norsatra.com.norsatra.views.PortadaProgramaView

import java.util.ArrayList

class AdapterProgramas(programas:ArrayList<Programas.Programa>,val context:Context):RecyclerView.Adapter<AdapterProgramas.MyViewHolder>() {

    /**
     * Holds the list given to the constructor. getItemCount and onBindViewHolder read it, so its
     * size sets the row count.
     */
    private var listado:ArrayList<Programas.Programa>

    init {
        this.listado=programas
    }

    /**
     * Looks up the four row views once per inflated row, so binding only has to set their values.
     */
    class MyViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        internal var nombrePrograma: TextView = itemView.findViewById<View>(R.id.nombre_programa) as TextView
        internal var subImagenPrograma:ImageView = itemView.findViewById<View>(R.id.subimagen_programa) as ImageView
        internal var chevronPrograma = itemView.findViewById<View>(R.id.chevronright) as ImageView
        internal var layout_programa=itemView.findViewById<View>(R.id.layout_programa) as LinearLayout

    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MyViewHolder {

        // attachToRoot is false because RecyclerView adds the row itself. The parent's context
        // supplies the inflater.
        val v=LayoutInflater.from(parent?.context).inflate(R.layout.item_programa,parent,false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return listado.size
    }

    override fun onBindViewHolder(holder: MyViewHolder?, position: Int) {

        // Rows are reused, so the rotation is set again on every bind rather than only at
        // creation.
        holder!!.chevronPrograma.rotation = 180f

        val font = Typeface.createFromAsset(context.assets, "Raleway-ExtraBold.ttf")

        holder.nombrePrograma.typeface = font
        holder.nombrePrograma.text=listado.get(position).nombre

        Glide.with(context).load(listado.get(position).icon).into(holder.subImagenPrograma)

        holder.layout_programa.setOnClickListener ({
            var bundle=Bundle()
            bundle.putString("id",listado.get(position).id)
            bundle.putString("nombrePrograma",listado.get(position).nombre)

            // The subprogram list is cleared only when a current program exists and its nombre
            // differs. Tapping the program that is already current keeps the list. The two are
            // compared by nombre, not by id.
            if(SingletonHandler.getInstance().obtenerProgramaActual() != null){
                if(SingletonHandler.getInstance().obtenerProgramaActual().nombre != listado.get(position).nombre){
                    SingletonHandler.getInstance().borrarListaSubprogramas();
                }
            }

            val preferencias = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
            val editor = preferencias.edit()

            /*En el editor se ponen las variables a las que eventualmente se va a acceder en el resto del programa*/
            editor.putString("idBackPressed", listado.get(position).id)
            editor.putString("nombreProgramaBackPressed", listado.get(position).nombre)
            // callDesde records that this navigation started from the program list.
            editor.putString("callDesde", "Programas")
            editor.apply()
            editor.commit()

            // This must run after the nombre comparison above, because it replaces the program
            // that the comparison reads.
            SingletonHandler.getInstance().cargarProgramaActual(listado.get(position))

            val fragment: PortadaProgramaView = PortadaProgramaView()
            fragment.arguments=bundle

            // Throws ClassCastException if the adapter was built with a context that is not a
            // MainView.
            val fragmentManager = (context as MainView).getSupportFragmentManager()
            val transaction = fragmentManager.beginTransaction()
            // replace removes whatever fragment occupies content_frame. No back stack entry is
            // added.
            transaction.replace(R.id.content_frame, fragment)
            transaction.commit()
        })
    }
}
