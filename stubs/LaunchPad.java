/*
 Stand-in for the LaunchPad board that drives the TPL0401's pots A and B; not the board's firmware.
 Run as `java stubs/LaunchPad.java`: standard input and output are the board's UART (socat serves
 them on a pty). Keeps the two 7-bit wipers, both at 64 (mid-scale) at start.
 On 60 it answers with both packets, 'e' then A's wiper and 'B' then B's wiper. On 'a' or 'j'
 the next byte is the new wiper of A or B, answered with that pot's packet. Other bytes are ignored.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LaunchPad {

	static int Adata = 64;
	static int Bdata = 64;

	public static void main(String[] args) throws IOException {
		InputStream in = System.in;
		OutputStream out = System.out;
		int c;
		while ((c = in.read()) != -1) {
			if (c == 60) {
				out.write(new byte[] { 'e', (byte) Adata, 'B', (byte) Bdata });
			} else if (c == 'a' || c == 'j') {
				int wiper = in.read();
				if (wiper == -1)
					break;
				if (c == 'a') {
					Adata = wiper;
					out.write(new byte[] { 'e', (byte) Adata });
				} else {
					Bdata = wiper;
					out.write(new byte[] { 'B', (byte) Bdata });
				}
			}
			out.flush();
		}
	}
}
