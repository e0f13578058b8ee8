package fr.weldalor.insitu.paper.apps;

public interface Application {

    /**
     * Returns the name of the application.
     */
    public String getName();

    public String getPublicFolder();

    public void load();
    public void exit();
    
    
}
