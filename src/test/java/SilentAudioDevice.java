import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card, which test machines lack: a Java Sound mixer, found through
 * META-INF/services, whose clips play silently. It keeps the clips that are looping, so a test
 * can tell whether the music is on. A clip started once ends at once.
 */
public class SilentAudioDevice extends MixerProvider
{
	/**
	 * Synchronized because STOP notices run on their own threads while the game thread loops and
	 * stops clips.
	 */
	static final Set<Object> looping = Collections.synchronizedSet(new HashSet<>());

	private static final Mixer.Info INFO = new Mixer.Info("silent", "tests", "silent mixer", "1") {};

	/**
	 * The mixer gets no listener array; only clips are built with one.
	 */
	private static final Mixer MIXER = (Mixer) proxy(Mixer.class, null);

	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] {INFO};
	}

	public Mixer getMixer(Mixer.Info info)
	{
		return MIXER;
	}

	private static Object proxy(Class<?> type, LineListener[] listener)
	{
		return Proxy.newProxyInstance(SilentAudioDevice.class.getClassLoader(), new Class<?>[] {type}, (self, method, args) ->
		{
			switch (method.getName())
			{
				case "getMixerInfo":
					return INFO;
				case "isLineSupported":
					// Only Clip lines are offered.
					return Clip.class.isAssignableFrom(((Line.Info) args[0]).getLineClass());
				case "getLine":
					// Each getLine builds a new clip with its own listener slot, so a clip's
					// listener hears only its own events.
					return proxy(Clip.class, new LineListener[1]);
				case "addLineListener":
					listener[0] = (LineListener) args[0];
					return null;
				case "loop":
					looping.add(self);
					return null;
				case "start":
					// A clip started without loop reports STOP at once, on a new thread, so the
					// listener never runs inside start.
					if (!looping.contains(self) && listener[0] != null)
					{
						new Thread(() -> listener[0].update(new LineEvent((Line) self, LineEvent.Type.STOP, 0))).start();
					}
					return null;
				case "stop":
				case "close":
					looping.remove(self);
					return null;
				// Identity hashCode and equals let the looping set tell clips apart; the default
				// branch would give 0 and null.
				case "hashCode":
					return System.identityHashCode(self);
				case "equals":
					return self == args[0];
				default:
					// Any other call returns false, zero, an empty array or null by return type,
					// so unused methods do not fail.
					Class<?> r = method.getReturnType();
					return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L
						: r == float.class ? (Object) 0f : r.isArray() ? java.lang.reflect.Array.newInstance(r.getComponentType(), 0) : null;
			}
		});
	}
}
