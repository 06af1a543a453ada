/*
 * Network handler that filters every command and event, builds streamers and reports whether
 * streaming continues.
 */
package unnamed;

public interface StreamHandler {
	public EncoderFactory createStreamer(ThreadLogger activeClient);	
	public boolean attach(ThreadLogger sender);
	public boolean handleCommand(String from, Object command, Object[] data);
	public void stop();
	public void release();
	public boolean isStreaming();
}
