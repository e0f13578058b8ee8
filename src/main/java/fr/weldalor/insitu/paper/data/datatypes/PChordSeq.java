/*
 * Holds a sequence of chords as a PData and keeps it in step with OSC traffic. Incoming messages
 * are routed through processOSCMessage, which clears the chord list or adds notes to it and then
 * notifies listeners. Outgoing updates go through submitUpdate, which sends a rangeclear message
 * and then a single addnotes message. The notes in that message are flattened from the stored
 * PChordList.
 */
package fr.weldalor.insitu.paper.data.datatypes;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.subtypes.PChord;
import fr.weldalor.insitu.paper.data.subtypes.PChordList;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.live.server.OSCManager;

import java.util.ArrayList;
import java.util.Date;

public class PChordSeq extends PData {

    private PChordList chords;

    private static final int DEFAULT_VELOCITY = 100;

    /**
     * Only this constructor sets the description; a sequence built from an existing PChordList
     * keeps the description inherited from PData.
     */
    public PChordSeq() {
        this(new PChordList());
        this.setDescription("Chord-sequence");
    }

    public PChordSeq(PChordList chordsList) {
        super();
        this.chords = chordsList;
    }

    @Override
    public void processOSCMessage(Date messDate, OSCMessage mess, OSCApplication client) {
        if(mess!=null) {
            String[] addresses = OSCManager.getAddressElements(mess.getAddress());
            if(addresses.length==0) {
                String funName = OSCManager.getFunName(mess);
                Object[] args = OSCManager.getArgs(mess);
                if(funName.equals("clear") && args.length==0) {
                    chords.clear();
                    fireDataChanged();
                }
                else if (funName.equals("addnote") && args.length == 3) {
                    addNote(((Number)args[0]).intValue(), ((Number)args[1]).intValue(), ((Number)args[2]).intValue());
                    fireDataChanged();
                }
                else if(funName.equals("addnotes") && args.length >= 3) {
                    // Arguments are read as (pitch, onset, duration) triples, and a leftover
                    // shorter than three is ignored: with 7 arguments, two notes are added and the
                    // seventh value is dropped.
                    for(int i = 0; i + 2 < args.length; i+=3) {
                        int pitch = ((Number)args[i]).intValue();
                        int onset = ((Number)args[i+1]).intValue();
                        int duration = ((Number)args[i+2]).intValue();
                        // add event in score
                        this.addNote(pitch, onset, duration);
                    }
                    fireDataChanged();
                }
                else {
                    OSCMessage reply = new OSCMessage();
                    reply.setAddress("/data/"+this.getId());
                    reply.addArgument("error: PDATA Message "+funName+" not accepted by "+this);
                    client.sendOSCMessage(reply);
                }
            }
            else {
                System.err.println("Not valid OSC Message");
            }
        }
        else {
            System.err.println("Not valid OSC Message");
        }
    }

    public void addNote(int pitch, int onset, int duration) {
        chords.addNote(pitch, onset, duration);
    }

    public void clearChords(){
        this.chords.clear();
    }

    public ArrayList<PChord> getChords(){
        return chords.getChords();
    }

    @Override
    public void submitUpdate(String oscAddress, double x_min, double x_max){
        OSCMessage mess;

        mess = new OSCMessage();
        mess.setAddress(oscAddress);
        mess.addArgument("rangeclear");
        mess.addArgument(x_min);
        mess.addArgument(x_max);
        CommunicationManager.sendMessage(mess);

        mess = new OSCMessage();
        mess.setAddress(oscAddress);
        mess.addArgument("addnotes");
        for(PChord c : this.getChords()){
            for(int i=0; i<c.getPitches().getList().size(); i++){
                // Example: a chord at onset 5 with pitches 60 and 64 and durations 2 and 3, sent
                // with range [0, 10], adds 60, 5, 2, 64, 5, 3.
                if(c.getOnset() <= x_max && c.getOnset() >= x_min){
                    mess.addArgument(c.getPitches().get(i));
                    mess.addArgument(c.getOnset());
                    mess.addArgument(c.getDurations().get(i));
                }
            }
        }
        CommunicationManager.sendMessage(mess);
    }
}
