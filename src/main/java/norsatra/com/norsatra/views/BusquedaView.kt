/*
 * Runs a paged podcast search screen. A submitted query is lowercased and URL-encoded, then sent
 * to the presenter one page at a time. Each successful page is stored in SingletonHandler, and the
 * list read back from there is redrawn in the RecyclerView. pageGlobal, cantTotalPaginas and
 * textoBusq are shared by the submit listener, the scroll listener and the callbacks, and they
 * decide which page is requested next. When the view is recreated, the stored results and text are
 * restored before the scroll listener is attached.
 */
package norsatra.com.norsatra.views

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import norsatra.com.norsatra.R
import norsatra.com.norsatra.adapters.AdapterBusqueda
import norsatra.com.norsatra.interfaces.BusquedaInterface
import norsatra.com.norsatra.models.Podcasts
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.presenters.BusquedaPresenter
import norsatra.com.norsatra.utils.FormatoHandler

import java.net.URLEncoder

class BusquedaView: Fragment(), BusquedaInterface.View{
    var dialog : Dialog? = null
    var presenter: BusquedaInterface.Presenter? = null
    /**
     * Page number the next request will ask for. cargarInformacion raises it after every load, so
     * after page 1 is shown it holds 2.
     */
    var pageGlobal = 1
    /**
     * Total pages reported by the last response. With totPage 3, pages 1, 2 and 3 load, then
     * pageGlobal 4 exceeds 3 and scrolling stops requesting.
     */
    var cantTotalPaginas = 0
    private var adapterBusq: AdapterBusqueda? = null
    /**
     * Holds the lowercased, unencoded text. Submitting "Rock" after a search for "rock" compares
     * unequal here, so it restarts at page 1.
     */
    var textoBusq = ""

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.buscar, container, false)
        // The presenter is created here, before onViewCreated attaches the listeners that call it.
        presenter = BusquedaPresenter(requireContext(),this)
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // These views belong to the host activity's layout, not to buscar, so that activity must
        // contain them.
        activity!!.findViewById<TextView>(R.id.recargar).visibility = View.GONE

        Glide.with(context!!).load(SingletonHandler.getInstance().obtenerIconoVivo()).into(activity!!.findViewById<ImageView>(R.id.mini_player_imagen))

        activity!!.findViewById<TextView>(R.id.header_titulo).text = this.resources.getString(R.string.buscar)
        activity!!.findViewById<TextView>(R.id.header_titulo).visibility = View.VISIBLE
        activity!!.findViewById<ImageButton>(R.id.go_back).visibility = View.GONE
        activity!!.findViewById<ImageButton>(R.id.logo).visibility = View.VISIBLE
        activity!!.findViewById<ImageButton>(R.id.logo).setBackgroundResource(R.drawable.icon2)

        cargarFuentes()
        adapterBusq = AdapterBusqueda(requireContext())
        requireView().findViewById<SearchView>(R.id.search).setOnClickListener{ requireView().findViewById<SearchView>(R.id.search).isIconified = false}
        // Expands the SearchView so the text field shows at once instead of only the search icon.
        requireView().findViewById<SearchView>(R.id.search).onActionViewExpanded()
        requireView().findViewById<SearchView>(R.id.search).setIconifiedByDefault(false)
        requireView().findViewById<SearchView>(R.id.search).queryHint = "Buscar"
        if (!requireView().findViewById<SearchView>(R.id.search).isFocused) {
            requireView().findViewById<SearchView>(R.id.search).clearFocus()
        }

        onQueryListener()
        // Restore the previous search results, if any
        if(SingletonHandler.getInstance().obtenerBusqueda().records.size > 0){
            requireView().findViewById<TextView>(R.id.buscar_no_se_han_encontrado).visibility = View.GONE
            // The text is restored before cargarInformacion so a later scroll keeps paging the
            // same query. cargarInformacion then moves pageGlobal from 1 to 2.
            textoBusq = SingletonHandler.getInstance().obtenerTextoBusqueda()
            cargarInformacion(SingletonHandler.getInstance().obtenerBusqueda())
        }

        // Attached after the restore, so redrawing the stored list cannot trigger a page request
        // through this listener.
        funcionPaginado()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun onQueryListener(){
        requireView().findViewById<SearchView>(R.id.search).setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                query?.let {
                    // A new search text starts again from the first page
                    if (it != textoBusq) {
                        pageGlobal = 1
                        SingletonHandler.getInstance().borrarListaBusqueda()
                    }
                    // This dialog is dismissed by cargarInformacion, onError or onInternetError.
                    dialog = FormatoHandler.showLoadingDialog(Dialog(context), requireContext())
                    requireView().findViewById<SearchView>(R.id.search).clearFocus()
                    textoBusq = query.toLowerCase()
                    // URLEncoder turns spaces into '+' and non-ASCII letters into percent escapes,
                    // so "rock latino" is sent as "rock+latino".
                    callBusquedaService(pageGlobal, URLEncoder.encode(textoBusq, "UTF-8"))
                }
                // Returning false lets the SearchView also run its default submit action.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Returning true marks typing as handled, so only a submit starts a search.
                return true
            }
        })
    }

    fun cargarInformacion(podcasts: Podcasts){
        pageGlobal += 1
        // Restored and fresh results both pass through here, so the page count and counter always
        // follow the last list drawn.
        cantTotalPaginas = podcasts.totPage
        requireView().findViewById<RecyclerView>(R.id.busqueda_recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.busqueda_recycler).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.busqueda_recycler).hasFixedSize()
        // The adapter is emptied and refilled with the records passed in, so podcasts must hold
        // every row to show, not only the newest page.
        adapterBusq!!.remove()
        adapterBusq!!.add(podcasts.records)
        adapterBusq!!.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.busqueda_recycler).adapter = adapterBusq
        // Above 2 means a later page was appended. The view then scrolls so the row at size minus
        // 11 sits at the top; with 20 rows, that is position 9.
        if(pageGlobal > 2){
            val linearLayoutManager = requireView().findViewById<RecyclerView>(R.id.busqueda_recycler).layoutManager as LinearLayoutManager
            linearLayoutManager.scrollToPositionWithOffset(AdapterBusqueda.listado.size-11,0)
        }
        dialog?.let { dialog -> dialog.dismiss() }
    }

    fun callBusquedaService(pagina: Int, texto: String){
        presenter?.searchService(pagina, texto, object : BusquedaInterface.SearchCallback{
            override fun onSuccess(podcasts: Podcasts) {
                // A response can arrive after the fragment's view is gone. Without this check,
                // requireView would throw.
                if (view == null) return
                // The result and text are stored before redrawing, so leaving and returning to the
                // screen shows the same list.
                SingletonHandler.getInstance().cargarBusqueda(podcasts)
                SingletonHandler.getInstance().cargarTextoBusqueda(textoBusq)
                cargarInformacion(SingletonHandler.getInstance().obtenerBusqueda())
                // Emptiness is judged on the page just received, not on the whole stored list.
                if(podcasts.records.size == 0 ){
                    requireView().findViewById<TextView>(R.id.buscar_no_se_han_encontrado).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<TextView>(R.id.buscar_no_se_han_encontrado).visibility = View.GONE
                }

                dialog?.let { it.dismiss() }


            }

            override fun onError() {
                if (view == null) return
                dialog?.let { it.dismiss() }
                FormatoHandler.mostrarError(Dialog(context), getString(R.string.error_inesperado),R.drawable.error_inesperado, requireContext())
            }
        })
    }

    /**
     * Interface callback for a failed connection. It closes any pending loading dialog, then shows
     * the internet error dialog.
     */
    override fun onInternetError() {
        dialog?.let { it.dismiss() }
        FormatoHandler.mostrarError(Dialog(context), getString(R.string.error_internet),R.drawable.error_internet, requireContext())
    }

    private fun funcionPaginado(){
        requireView().findViewById<RecyclerView>(R.id.busqueda_recycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                val linearLayoutManager = recyclerView!!.layoutManager as LinearLayoutManager
                // Load the next page when scrolling down reaches the last item
                if (dy > 0) {

                    // True only when the final row, counted from AdapterBusqueda.listado, is fully
                    // visible during a downward scroll.
                    if (AdapterBusqueda.listado.size - 1 == linearLayoutManager.findLastCompletelyVisibleItemPosition()) {
                        // pageGlobal already points at the next page, so less than or equal means
                        // pages remain.
                        if (pageGlobal <= cantTotalPaginas){
                            dialog = FormatoHandler.showLoadingDialog(Dialog(context), requireContext())
                            callBusquedaService(pageGlobal, URLEncoder.encode(textoBusq, "UTF-8"))
                        }
                    }
                }

            }

        })
    }

    fun cargarFuentes(){
        // createFromAsset throws if this font file is missing from assets. It runs again each time
        // the view is created.
        val raleway: Typeface = Typeface.createFromAsset(requireContext().getAssets(),  "Raleway-SemiBold.ttf" )
        requireView().findViewById<TextView>(R.id.buscar_no_se_han_encontrado).typeface = raleway
    }

    private fun requireView(): View {
        // Throws when no view exists, which is why the search callbacks check view first.
        return view!!
    }

}
