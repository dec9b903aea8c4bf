/*
 * Reads bit fields of up to 8 bits, most significant bit first, from a byte stream. Whole bytes
 * are unpacked into a 16-slot ring of booleans. readBits pulls in one more byte only when too few
 * bits remain, then takes bits starting at readPos.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitInputStream extends DataInputStream{
  /**
   * Ring buffer: readPos is the oldest unread slot and bitsAvailable counts unread slots after it,
   * wrapping modulo 16.
   */
  private boolean[] bitBuffer=new boolean[16];
  private int bitsAvailable;
  private int readPos=0;

  public BitInputStream(InputStream stream) {
    super(stream);
    bitsAvailable=0;
  }

  public final byte readBits(int count) throws IOException {
    if(bitsAvailable<count) fillBuffer();
    byte value=0;
    for(int bit=0;bit<count;bit++) {
      // Each bit goes in at its place counted from the top: reading 3 bits from the byte 0xB0
      // takes 1,0,1, giving 5 and leaving 5 bits buffered.
      value=(byte)(value|((bitBuffer[readPos%16]?1:0)<<count-1-bit));
      readPos++;
      if(readPos>=16) readPos=0;
      bitsAvailable--;
    }
    return value;
  }

  private void fillBuffer() throws IOException {
    byte data=readByte();
    for(int bit=0;bit<8;bit++) {
      // New bits go just after the unread ones, high bit first, so later reads see them in stream
      // order.
      bitBuffer[(readPos+bitsAvailable)%16]=((data>>7-bit&1)!=0);
      bitsAvailable++;
    }
  }
}
