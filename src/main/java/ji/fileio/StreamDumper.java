package ji.fileio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
* Dump all read data to a file for further investigation.
*/
public class StreamDumper
{
	/**
	 * Copies the whole stream to a new file under user.home/viewone_debug. It closes the original
	 * and returns a stream over the copy; a null stream is returned as is.
	 */
	public static final InputStream
	dumpToFile(InputStream stream, String fileNameStub)
	throws IOException
	{
		InputStream outputStream = stream;
		
		if (stream != null)
		{
			// if user.home isn't writeable this fails.
			File dumpDir = new File(System.getProperty("user.home") + "/viewone_debug");
			if ((!dumpDir.exists()) || (!dumpDir.isDirectory()))
			{
				dumpDir.mkdirs();
			}// end if

			File dumpFile = null;

			int counter = 0;

			// Picks the first unused name, e.g. stub_0.dat, then stub_1.dat.
			do
			{
				dumpFile = new File(System.getProperty("user.home") + "/viewone_debug/" + fileNameStub + "_" + counter + ".dat");
				counter++;
			} while (dumpFile.exists());

			FileOutputStream fos = new FileOutputStream(dumpFile);

			try
			{
				byte[] buffer = new byte[1024];
				int BufferSize = buffer.length;

				int bytesRead = -1;

				while ((bytesRead = outputStream.read(buffer, 0, BufferSize)) != -1)
				{
					fos.write(buffer, 0, bytesRead);
				}// end while

				fos.flush();
			}// end try
			finally
			{
				try
				{
					fos.close();
				} // end try
				catch(Exception e3)
				{
					e3.printStackTrace();
				} // end catch
			}// end finally

			stream.close();

			System.out.println("File output to " + dumpFile.getAbsolutePath());
			// The copy is reopened from its start, so callers read the same bytes the original
			// would have given.
			outputStream = new FileInputStream(dumpFile);
		}// end if
		
		return outputStream;
	}
}
