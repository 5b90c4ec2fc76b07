/*
 * Keeps one lazily created, process-wide store of app state that screens share: podcast and
 * program lists, the current, partial and playing articles, home data, the live flag, search
 * results, lists, a player and notifications. Callers write with the cargar methods, read with the
 * obtener methods and clear with the borrar methods. Most writers replace the held reference.
 * cargarListaContenidos and cargarBusqueda instead append records to the held object, so pages
 * pile up until the matching borrar call runs. Getters hand out the held objects themselves, so a
 * caller that changes a returned list changes the shared state.
 */
package norsatra.com.norsatra.models;

import android.app.Notification;

import com.google.android.exoplayer.ExoPlayer;

import java.util.ArrayList;

public class SingletonHandler {
    private static SingletonHandler instance = null;
    /**
     * Starts as an empty list with zero pages, so obtenerListaContenidos returns a usable object
     * before any load.
     */
    private Podcasts listadoContenidos = new Podcasts(0, new ArrayList<Podcasts.Podcast>());
    private Programas listadoProgramas = new Programas(new ArrayList<Programas.Programa>());
    private ArrayList<PortadaPrograma.Subprograma> listadoSubprogramas = new ArrayList<PortadaPrograma.Subprograma>();
    private ArrayList<Podcasts.Podcast> listadoListas = new ArrayList<Podcasts.Podcast>();
    /**
     * The single-object fields below stay null until their cargar method runs, so readers must
     * handle null on a fresh start.
     */
    private Programas.Programa programaActual;
    private Programas.Programa programaVivo;
    private Podcasts.Podcast articuloActual;
    private Podcasts.Podcast articuloParcial;
    private Podcasts.Podcast articuloReproduciendo;
    /**
     * The home data starts with four empty podcast lists, an empty list of its own item type and
     * four empty strings, not null.
     */
    private Inicio inicio = new Inicio(new ArrayList<Inicio.InicioCientochenta>(), new ArrayList<Podcasts.Podcast>(), new ArrayList<Podcasts.Podcast>(), new ArrayList<Podcasts.Podcast>(), new ArrayList<Podcasts.Podcast>(), "", "", "", "");
    private boolean enVivo = false;
    private RedesSociales redesSociales = new RedesSociales("", "", "");
    private Podcasts busqueda = new Podcasts(0, new ArrayList<Podcasts.Podcast>());
    private ExoPlayer exoPlayer = null;
    private ArrayList<Listas.Lista> listasListas = new ArrayList<Listas.Lista>();
    private Listas.Lista listaActual = new Listas.Lista("", "", "");
    private Listas.Lista listaActualParcial = new Listas.Lista("", "", "");
    private String textoBusqueda = "";
    private String iconoVivo = "";
    private Notification notification = null;
    private Notification notificationVivo = null;

    private String seccion = "";

    /**
     * The first call builds the instance, and every later call returns that same object.
     */
    public static SingletonHandler getInstance() {
        if (instance == null)
            instance = new SingletonHandler();
        return instance;
    }

    private SingletonHandler() {
    }

    //Seteo datos recibidos en singletons

    public void cargarExoPlayer(ExoPlayer player) {
        // Only the first player is kept. Later calls are ignored until borrarExoPlayer sets the
        // field back to null.
        if (exoPlayer == null) {
            exoPlayer = player;
        }
    }


    public void cargarListaContenidos(Podcasts listaContenidos) {
        // The page total is always taken from the incoming object, whichever branch runs below.
        listadoContenidos.setTotPage(listaContenidos.getTotPage());
        // With records, the new page is appended. For example, 10 held plus 10 incoming gives 20.
        // With no records, the held object is swapped for the incoming one, which drops everything
        // accumulated so far.
        if (listaContenidos.getRecords().size() != 0) {
            for (int i = 0; i < listaContenidos.getRecords().size(); i++)
                listadoContenidos.getRecords().add(listaContenidos.getRecords().get(i));
        } else {
            listadoContenidos = listaContenidos;
        }
    }

    public void cargarBusqueda(Podcasts listaBusqueda) {
        busqueda.setTotPage(listaBusqueda.getTotPage());
        // Unlike cargarListaContenidos, an empty page never resets the results. Only
        // borrarListaBusqueda clears them.
        for (int i = 0; i < listaBusqueda.getRecords().size(); i++) {
            busqueda.getRecords().add(listaBusqueda.getRecords().get(i));
        }
    }

    public void cargarListaProgramas(Programas listaProgramas) {
        listadoProgramas = listaProgramas;
    }

    public void cargarListaSubprogramas(ArrayList<PortadaPrograma.Subprograma> listaSubprogramas) {
        listadoSubprogramas = listaSubprogramas;
    }

    public void cargarProgramaActual(Programas.Programa programaActual) {
        this.programaActual = programaActual;
    }

    public void cargarProgramaVivo(Programas.Programa programaVivo) {
        this.programaVivo = programaVivo;
    }

    public void cargarInicio(Inicio inicio) {
        // The image value is written into the old home object first. The next line then swaps in
        // the incoming object, so the store ends up holding the incoming instance.
        this.inicio.setCientochenta_img(inicio.getCientochenta_img());
        this.inicio = inicio;
    }

    public void cargarArticulo(Podcasts.Podcast articulo) {
        articuloActual = articulo;
    }

    public void cargarArticuloParcial(Podcasts.Podcast articulo) {
        articuloParcial = articulo;
    }

    public void cargarArticuloReproduciendo(Podcasts.Podcast articulo) {
        articuloReproduciendo = articulo;
    }

    public void cargarListas(ArrayList<Podcasts.Podcast> listas) {
        listadoListas = listas;
    }

    /**
     * Only setearVivo and setearNoVivo change the live flag, which obtenerVivo reports.
     */
    public void setearVivo() {
        enVivo = true;
    }

    public void setearNoVivo() {
        enVivo = false;
    }

    public void cargarRedesSociales(String facebook, String instagram, String twitter) {
        // Each call builds a fresh object, so a RedesSociales returned earlier keeps its old
        // links.
        redesSociales = new RedesSociales(facebook, instagram, twitter);
    }

    public void cargarListasListas(ArrayList<Listas.Lista> listas) {
        listasListas = listas;
    }

    public void cargarListaActual(Listas.Lista lista) {
        listaActual = lista;
    }

    public void cargarListaActualParcial(Listas.Lista lista) {
        listaActualParcial = lista;
    }

    public void cargarTextoBusqueda(String texto) {
        textoBusqueda = texto;
    }

    public void cargarIconoVivo(String img) {
        iconoVivo = img;
    }

    public void cargarNotificacion(Notification notif) {
        notification = notif;
    }

    public void cargarNotificacionVivo(Notification notif) {
        notificationVivo = notif;
    }

    public void cargarSeccion(String valor) {
        seccion = valor;
    }

    //Envio datos en singletons

    public ArrayList<Podcasts.Podcast> obtenerListadoListas() {
        return listadoListas;
    }

    public Podcasts obtenerListaContenidos() {
        return listadoContenidos;
    }

    public Programas obtenerListaProgramas() {
        return listadoProgramas;
    }

    public ArrayList<PortadaPrograma.Subprograma> obtenerListaSubprogramas() {
        return listadoSubprogramas;
    }

    public Programas.Programa obtenerProgramaActual() {
        return programaActual;
    }

    public Programas.Programa obtenerProgramaVivo() {
        return programaVivo;
    }

    public Podcasts.Podcast obtenerArticuloActual() {
        return articuloActual;
    }

    public Podcasts.Podcast obtenerArticuloParcial() {
        return articuloParcial;
    }

    public Podcasts.Podcast obtenerArticuloReproduciendo() {
        return articuloReproduciendo;
    }

    public boolean obtenerVivo() {
        return enVivo;
    }

    public Inicio obtenerInicio() {
        return inicio;
    }

    public RedesSociales obtenerRedesSociales() {
        return redesSociales;
    }

    public Podcasts obtenerBusqueda() {
        return busqueda;
    }

    public ExoPlayer obtenerExoPlayer() {
        return exoPlayer;
    }

    public ArrayList<Listas.Lista> obtenerListaListas() {
        return listasListas;
    }

    public Listas.Lista obtenerListaActual() {
        return listaActual;
    }

    public Listas.Lista obtenerListaActualParcial() {
        return listaActualParcial;
    }

    public String obtenerTextoBusqueda() {
        return textoBusqueda;
    }

    public String obtenerIconoVivo() {
        return iconoVivo;
    }

    public Notification obtenerNotificacion() {
        return notification;
    }

    public Notification obtenerNotificacionVivo() {
        return notificationVivo;
    }

    public String obtenerSeccion() {
        return seccion;
    }

    //Borro los datos de las listas

    public void borrarListaContenidos() {
        // Only the records are cleared here. The page total stays as it was, unlike in
        // borrarListaBusqueda.
        listadoContenidos.setRecords(new ArrayList<Podcasts.Podcast>());
    }

    public void borrarListaBusqueda() {
        // The page total is reset as well, so the next cargarBusqueda starts from zero.
        busqueda.setTotPage(0);
        busqueda.setRecords(new ArrayList<Podcasts.Podcast>());
    }

    public void borrarListaSubprogramas() {
        // A new list is assigned rather than the old one being cleared, so a list obtained earlier
        // from obtenerListaSubprogramas still holds its entries.
        listadoSubprogramas = new ArrayList<PortadaPrograma.Subprograma>();
    }

    public void borrarExoPlayer() {
        // Nulling the field lets the next cargarExoPlayer call store a new player.
        exoPlayer = null;
    }

}
