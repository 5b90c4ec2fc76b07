/*
 * Keeps one lazily created, process-wide store for schedule and timing data: "now" strings from
 * the system and from a service, a Programacion schedule, and a flag for whether advertising was
 * shown. Cargar methods overwrite values and obtener methods return them as held.
 */
package norsatra.com.norsatra.models;

import java.util.ArrayList;

public class SingletonHorarios {
    private static SingletonHorarios instance = null;
    private String horaNowSistema = "";
    private String horaNowServicio = "";
    private int diferenciaEnSegundos = 0;
    /**
     * The default schedule holds seven empty lists and an empty Dia, so obtenerProgramacion
     * returns an object before any load.
     */
    private Programacion programacion = new Programacion(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new Programacion.Dia("", ""));
    /**
     * Stays false until cargarPublicidad(true) is called.
     */
    private boolean publicidadMostrada = false;

    public static SingletonHorarios getInstance() {
        if (instance == null)
            instance = new SingletonHorarios();
        return instance;
    }

    private SingletonHorarios() {
    }

    //Seteo datos recibidos en singletons

    public void cargarPublicidad(boolean publicidadMostrada) {
        this.publicidadMostrada = publicidadMostrada;
    }

    public void cargarNowSistema(String now) {
        horaNowSistema = now;
    }

    public void cargarNowServicio(String now) {
        horaNowServicio = now;
    }

    public void cargarProgramacion(Programacion programacion) {
        this.programacion = programacion;
    }

    //Envio datos en singletons

    public String obtenerHoraSistema() {
        return horaNowSistema;
    }

    public Programacion obtenerProgramacion() {
        return programacion;
    }

    public boolean obtenerPublicidadMostrada() {
        return publicidadMostrada;
    }

}
