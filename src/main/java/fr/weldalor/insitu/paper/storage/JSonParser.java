/*
 * Reads JSON files into paper documents or client endpoints, and turns a widget's JSON fields into
 * OSC messages. DocumentFromFile and ClientFromFile each load the whole file as UTF-8 text through
 * readFile, parse it with json-simple and cast the root to an object. DocumentFromFile walks
 * pages, then each page's widgets, building each substrate from its type string and passing the
 * widget JSON and the OSC application to processJSON. Json2OSCMessages does not read files and
 * makes one message per non-meta key.
 */
package fr.weldalor.insitu.paper.storage;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.papercomposer.ui.factories.PSubstrateManager;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class JSonParser {
	static public PDocument DocumentFromFile(File f, OSCApplication oscApp) {
		String json;
		try {
			json = readFile(f);
			Object obj = JSONValue.parse(json);
			JSONObject doc = (JSONObject) obj;
			PDocument pdoc = new PDocument();
			// Any orientation other than "portrait" gives landscape; a missing key throws a
			// NullPointerException, which the IOException handler does not catch.
			boolean isPortrait = doc.get("orientation").equals("portrait");
			pdoc.setPortrait(isPortrait);
			pdoc.setFile(f);

			
			JSONArray pageList = (JSONArray) doc.get("page");
			for (int i = 0; i < pageList.size(); i++) {
				JSONObject page = (JSONObject) pageList.get(i);
				int pageNum = ((Number) page.get("num")).intValue();
				// Pages are looked up by their number. A repeated "num" reuses the existing page, so
				// its widgets are added to it.
				if (pdoc.loadPage(pageNum) == null)
					pdoc.addPage(pageNum);
				PPage ppage = pdoc.loadPage(pageNum);
				JSONArray widgets = (JSONArray) page.get("widget");
				for (int j = 0; j < widgets.size(); j++) {
					JSONObject widget = (JSONObject) widgets.get(j);

					PSubstrate pwidget = PSubstrateManager
											.getNewInstanceOfPsubstrate((String) widget.get("type"));
					pwidget.setParent(ppage);
					double[] rect = new double[((JSONArray) widget
							.get("bounds")).size()];
					for (int k = 0; k < rect.length; k++)
						rect[k] = ((Number) ((JSONArray) widget.get("bounds"))
								.get(k)).doubleValue();
					// Bounds are x, y, width and height in millimetres: [10, 20, 50, 30] gives a
					// 50 by 30 rectangle at (10, 20). Fewer than four numbers throws
					// ArrayIndexOutOfBoundsException.
					Rectangle2D boundsInMM = new Rectangle2D.Double(rect[0],
							rect[1], rect[2], rect[3]);
					pwidget.setShapeInMM(boundsInMM);
					pwidget.setAddress((String) widget.get("address"));
					// Runs after the shape and address are set, so processJSON sees them.
					pwidget.processJSON(widget, oscApp);
					ppage.addChild(pwidget);
					pwidget.setParent(ppage);
				}
			}

			return pdoc;

		} catch (IOException e) {

			e.printStackTrace();

		}
		// Reached only when reading the file fails.
		return null;
	}

	static private String readFile(File f) throws IOException {
		FileInputStream stream = new FileInputStream(f);
		try {
			FileChannel fc = stream.getChannel();
			// Maps the full file read-only, from offset zero to the channel's current size.
			MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0,
					fc.size());
			// Decoding uses UTF-8, so non-ASCII text does not depend on the
			// machine.
			return Charset.forName("UTF-8").decode(bb).toString();
		} finally {
			stream.close();
		}
	}
	
	static public OSCApplication ClientFromFile(File f) {
		String json;
		try {
			json = readFile(f);
			Object obj = JSONValue.parse(json);
			JSONObject doc = (JSONObject) obj;
			JSONObject clientInfo = (JSONObject) doc.get("client");
			// A file without a "client" object yields null rather than an error.
			if (clientInfo == null)
				return null;
			String id = (String) clientInfo.get("id");
			String ip = (String) clientInfo.get("ip");
			// A missing port throws a NullPointerException here, which the catch below turns into
			// null.
			int port = ((Number) clientInfo.get("port")).intValue();
			if (id == null || ip == null)
				return null;
			return new OSCApplication(id, ip, port);
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static ArrayList<OSCMessage> Json2OSCMessages(JSONObject widget) {
		ArrayList<OSCMessage> messages=new ArrayList<OSCMessage>();
		Set set=widget.keySet();
		// Messages follow the key set's order, not the order of keys in the file.
		for(Object key:set.toArray())
		{
			if(key.equals("address")||key.equals("bounds")||key.equals("type")) continue; //do not send meta keys
			// Arguments are the key, then each array element, or else the value itself.
			OSCMessage mess=new OSCMessage("");
			mess.addArgument(key);
			Object obj=widget.get(key);
			
			if(obj instanceof JSONArray)
			{
				JSONArray array=(JSONArray)obj;
				for(int j=0;j<array.size();j++)
				{
					mess.addArgument(array.get(j));
				}
			}
			else if(obj instanceof JSONObject)
			{
				JSONObject object=(JSONObject)obj;
				mess.addArgument(object);
			}
			else
			{
				mess.addArgument(obj);
			}
			messages.add(mess);
		}
		return messages;
	}
}
