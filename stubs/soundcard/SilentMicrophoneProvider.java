// Stand-in for the sound card's microphone (a device), written for this project: a Java Sound
// mixer provider, registered in META-INF/services, offering a mixer whose capture lines give
// silence in real time (ALSA's null device, the playback stand-in in alsa/asoundrc, hands out its
// silence as fast as it is read: a 4 s recording would hold hours of it). It is offered only on a
// Linux machine without a sound device (no /dev/snd); there it comes before ALSA's mixers.
package soundcard;

import java.io.File;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Offers the silent microphone where the machine has no sound device.
 */
public class SilentMicrophoneProvider extends MixerProvider {

	private static final boolean NO_SOUND_DEVICE = System.getProperty("os.name").startsWith("Linux")
			&& !new File("/dev/snd").exists();

	private final SilentMicrophone mixer = new SilentMicrophone();

	public Mixer.Info[] getMixerInfo() {
		return NO_SOUND_DEVICE ? new Mixer.Info[] { SilentMicrophone.INFO } : new Mixer.Info[0];
	}

	public Mixer getMixer(Mixer.Info info) {
		// A null info asks for the default mixer: that stays Java Sound's own.
		if (NO_SOUND_DEVICE && info == SilentMicrophone.INFO)
			return mixer;
		throw new IllegalArgumentException("Mixer not provided: " + info);
	}
}
