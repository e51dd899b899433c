/*
 * Opens or fully reads resources through getResourceAsStream. openResource turns an absent
 * resource into an IOException naming it, while readBytes returns null for one.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the game's resources from its jar by absolute name, e.g. "/lvl0/0.dat". */
public final class ResourceLoader {
	public static final InputStream openResource(String name) throws IOException {
		InputStream in = ResourceLoader.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("Missing resource: " + name);
		return in;
	}
	
	/** All of the resource's bytes, or null when there is none. */
	public static final byte[] readBytes(String name) throws IOException {
		InputStream in = ResourceLoader.class.getResourceAsStream(name);
		if (in == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int read;
		// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
		while ((read = in.read(buff)) > 0)
			out.write(buff, 0, read);
		in.close();
		return out.toByteArray();
	}
}
