/*
 * Loads one sound from a URL into a Clip once, at construction, and replays it from the start
 * whenever an observed blueprint action adds a drawing, except scale, dot-container and zoom
 * drawings. Playback is also gated by the global sound setting, read again on every play. A failed
 * load leaves the clip null and sets loadFailure, so later play calls do nothing.
 */
package se.norvetra.geometra.datastructures.blueprint;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.datastructures.blueprint.observer.BlueprintSubject;
import se.norvetra.geometra.datastructures.blueprint.observer.Observer;
import se.norvetra.geometra.datastructures.drawings.DotDrawingContainer;
import se.norvetra.geometra.datastructures.drawings.ZoomDrawing;

public class SoundManager implements Observer {

    private final Clip soundClip;
    private boolean loadFailure = false;

    /**
     * Any exception while reading the stream, getting the line or opening the clip takes the same
     * path: tempClip becomes null and loadFailure is set. The stream is closed on every path,
     * which is fine after open because a Clip loads its data when opened.
     */
    public SoundManager(URL soundUrl) {
        Clip tempClip = null;
        AudioInputStream inputStream = null;
        boolean exceptionHappened = false;
        try {
            inputStream =
                    AudioSystem.getAudioInputStream(soundUrl);

            // The line request uses the stream's own format, so the mixer must supply a Clip able
            // to play that format or throw.
            DataLine.Info info = new DataLine.Info(Clip.class, inputStream.getFormat());
            tempClip = (Clip) AudioSystem.getLine(info);
            tempClip.open(inputStream);
        } catch (UnsupportedAudioFileException e) {
            e.printStackTrace();
            tempClip = null;
            exceptionHappened =true;
        } catch (LineUnavailableException e) {
            e.printStackTrace();
            tempClip = null;
            exceptionHappened =true;
        } catch (IOException e) {
            e.printStackTrace();
            tempClip = null;
            exceptionHappened =true;
        }catch (Exception e) {
            e.printStackTrace();
            tempClip = null;
            exceptionHappened =true;
        }finally {
            if(exceptionHappened){
                loadFailure = true;
            }
           if(inputStream != null){
               try {
                   inputStream.close();
               } catch (IOException ex) {
                   Logger.getLogger(SoundManager.class.getName()).log(Level.SEVERE, null, ex);
               }
           }
        }
        // Assigned once after the try so the final field gets a value on every path, null after a
        // failure.
        soundClip = tempClip;
    }

    public void playClip() {
        if(!loadFailure){
            
            if(GeometraConfiguration.isSoundEnabled() && soundClip != null){
                // Stopping a clip that is still playing and rewinding to frame 0 makes each call
                // restart the sound from its beginning rather than resume partway.
                if(soundClip.isActive()){
                    soundClip.stop();
                }
                soundClip.setFramePosition(0);
                soundClip.start();
            }
        }
    }

    /**
     * Only ADD_POINT or ADD actions whose object is a GeometraDrawing can sound; the source
     * argument is not used.
     */
    @Override
    public void update(BlueprintSubject.Action action, Object ob, Object source) {
        //check if a point has been added
        if ((action.equals(BlueprintSubject.Action.ADD_POINT) || action.equals(BlueprintSubject.Action.ADD)) && (ob instanceof GeometraDrawing)) {
            // These drawing types return without any sound, even when added.
            if (ob instanceof ScaleDrawing || ob instanceof DotDrawingContainer || ob instanceof ZoomDrawing) {
                return;
            }
            playClip();
        }
    }
}
