/*
 * Decodes UTF-8 bytes from a stream into a StringBuffer one line at a time. It handles one-, two-
 * and three-byte sequences and throws a RuntimeException on bad marker bits or overlong encodings.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Utf8Reader {
   // Reads one line into the buffer; returns the byte after the newline, or -1 at end of stream.
   public static int readUtf8Line(DataInputStream stream, StringBuffer buffer) throws IOException {
      buffer.setLength(0);

      byte first;
      while((first = (byte)stream.read()) != -1) {
         if(first == 10) {
            first = (byte)stream.read();
            break;
         }

         // Bytes are signed, so non-negative values are single-byte characters below 128.
         if(first >= 0) {
            buffer.append((char)first);
         } else {
            byte second = (byte)stream.read();
            // Lead bytes below 0xE0 unsigned are read as two-byte sequences; for example, 0xC3
            // 0xA9 gives 3<<6 | 41 = 233.
            if(first < -32) {
               char twoByteChar = (char)((first & 31) << 6 | second & 63);
               buffer.append(twoByteChar);
               if((first & 224) == 192 && (second & 192) == 128) {
                  if(twoByteChar < 128) {
                     throw new RuntimeException("encountered double byte char that should have been single byte");
                  }

                  if(twoByteChar > 2047) {
                     throw new RuntimeException("encountered double byte char that should have been triple byte");
                  }
               } else {
                  throw new RuntimeException("invalid marker bits for double byte char");
               }
            } else {
               byte third = (byte)stream.read();
               // For example, 0xE2 0x82 0xAC gives 2<<12 | 2<<6 | 44 = 8364.
               char threeByteChar = (char)((first & 15) << 12 | (second & 63) << 6 | third & 63);
               // Characters are appended before their checks, so a throw leaves the bad character
               // in the buffer.
               buffer.append(threeByteChar);
               if((first & 240) == 224 && (second & 192) == 128 && (third & 192) == 128) {
                  if(threeByteChar < 2048) {
                     throw new RuntimeException("encountered triple byte char that should have been fewer bytes");
                  }
               } else {
                  throw new RuntimeException("invalid marker bits for triple byte char");
               }
            }
         }
      }

      return first;
   }
}
