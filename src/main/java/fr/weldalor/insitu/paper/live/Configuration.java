package fr.weldalor.insitu.paper.live;

public class Configuration {
	
	/*************Protocol Parameters************/
	//The Application Identifier
	public static String APP_ID="PaperComposer";
		
	//The port of the server to communicate with the pens
	public static int PEN_SERVER_PORT=3333;

	//The port of the client from which pens are received
	public static int PEN_CLIENT_PORT=4350;

	/*************System Parameters************/

	//Default path to documents
	public final static String DOCUMENTS_FOLDER = "./sheets";

	//Default path to scores
	public final static String SCORE_FOLDER = "./scores";
	
	//Default path to data file
	public final static String DATA_FOLDER = "./data";

	//Default path to log file
	public final static String LOG_FOLDER = "./log";

	//Default path to substrate file
	public final static String SUBSTRATE_FOLDER = "./substrates";
	
	//Default path to temporary file
	public final static String TMP_FOLDER = "./res/tmp";

	//Default file path to temporary data
	public final static String TMP_PRINT_FILE= "res/tmp/temporary.ps";

	public final static String ICON_FOLDER_TOOLBAR ="res/icons/toolbar/";
	
	public final static String ICON_FOLDER ="res/icons/";

	public final static String IMG_FOLDER ="res/img/";
	
	public final static String SOUND_FOLDER ="res/snd/";
	
	public final static String ICONIMAGEPATH ="res/icons/appIcon.png";
	
	
	 
	/*************Pens Parameters************/
	//The pen identifiers
	public static final String PEN_1_ID="pe6b15f8a";
	public static final String PEN_2_ID="p22a1f1f8";
	public static final String PEN_3_ID="p6e9d8679";
	public static final String PEN_4_ID="unknown";
	public static final String PEN_5_ID="unknown";
	
	
	public final static String DEFAULT_XMLSCORE = "./scores/BlankScore.xml";
	public final static String BEEP = "res/snd/beep-8.wav";
	public final static String STOPICON = "res/img/player-stop.png";

}
