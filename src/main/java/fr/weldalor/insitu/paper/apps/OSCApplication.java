package fr.weldalor.insitu.paper.apps;

import com.illposed.osc.OSCMessage;

/**
 * The OSC application instance represent each application communicating with the manager using
 * OSC.
 */
public class OSCApplication implements Application{
    private String ip;
    private int port;
    private String id;
    private OSCApplicationChannel channel;


    public static OSCApplication getDefaultApplication(){
        return new OSCApplication("default", "127.0.0.1", 1111);
    }

    /**
     * Create a new OSCApplication instance with the given ip and port.
     * @param id The identifier of the OSC application. It will be used as the name of the
     * application.
     */
    public OSCApplication(String id, String ip, int port){
        this.ip = ip;
        this.port = port;
        this.id = id;
        channel = new OSCApplicationChannel(ip, port);
    }

    /**
     * Changes the port of the OSC application.
     */
    public void setPort(int port){
        this.port = port;
        channel = new OSCApplicationChannel(ip, port);
    }

    /**
     * Changes the IP of the OSC application.
     */
    public void setIP(String ip){
        this.ip = ip;
        channel = new OSCApplicationChannel(ip, port);
    }

    /**
     * Returns the IP of the OSC application.
     */
    public String getIP() {
        return ip;
    }

    /**
     * Returns the ID of the OSC application.
     */
    public String getID(){
        return id;
    }

    /**
     * Send a message to the OSC application.
     */
    public void sendOSCMessage(OSCMessage message){
        if (message != null)
            channel.write(message);
    }

    /**
     * Returns the port of the OSC application.
     */
    public int getPort() {
        return port;
    }

    @Override
    public String getName() {
        return getID();
    }


	@Override
	public String getPublicFolder() {
		return ".";
	}




	@Override
	public void exit() {
		
	}



	@Override
	public void load() {
		
	}
}
