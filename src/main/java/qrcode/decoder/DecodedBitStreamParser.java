/*
 * Turns the bits of single QR data segments into text, with one static method per encoding mode.
 * Each method appends to a shared StringBuilder and throws FormatException when too few bits
 * remain or a value is out of range. Numeric and alphanumeric modes pack several characters into
 * one value and unpack them by division. Byte mode takes its encoding from an ECI hint or a
 * caller's CHARACTER_SET hint, or else guesses among UTF-8, Shift_JIS and ISO-8859-1 from the
 * bytes themselves. The two 13-bit double-byte modes rebuild GB2312 and Shift_JIS byte pairs
 * before handing them to the platform decoders.
 */
package qrcode.decoder;

import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitSource;
import com.google.zxing.common.CharacterSetECI;
import com.google.zxing.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

public abstract class DecodedBitStreamParser {

      /**
       * The 45 alphanumeric-mode characters in code order. The first ten are the digits, which
       * lets the numeric decoder reuse toAlphaNumericChar.
       */
      public static final char[] ALPHANUMERIC_CHARS =
          "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:".toCharArray();

      /**
       * Reads pairs as 11-bit values equal to 45 × first + second; for example, 779 gives 17 and
       * 14, i.e. "HE". An odd final character takes 6 bits. initial marks where this segment
       * starts, so the percent pass touches only this segment's own text.
       */
      public static void decodeAlphanumericSegment(BitSource bits, StringBuilder result, int count, boolean convertPercent) throws FormatException {
          int initial = result.length();

          while (count > 1) {
              if (bits.available() < 11) {
                  throw FormatException.getFormatInstance();
              }

              int value = bits.readBits(11);

              result.append(toAlphaNumericChar(value / 45));
              result.append(toAlphaNumericChar(value % 45));
              count -= 2;
          }

          if (count == 1) {
              if (bits.available() < 6) {
                  throw FormatException.getFormatInstance();
              }

              result.append(toAlphaNumericChar(bits.readBits(6)));
          }

          if (convertPercent) {
              // "%%" becomes '%', a single '%' becomes the GS separator
              for (int i = initial; i < result.length(); ++i) {
                  // For example, "A%%B%C" becomes "A%B", then GS, then "C". After a deletion the
                  // loop moves past the kept '%', so "%%%" ends as '%' followed by GS.
                  if (result.charAt(i) == 37) {
                      if (i < result.length() - 1 && result.charAt(i + 1) == 37) {
                          result.deleteCharAt(i + 1);
                      } else {
                          result.setCharAt(i, (char) 29);
                      }
                  }
              }
          }

      }

      /**
       * Needs count × 8 bits up front, e.g. 4 bytes need 32. The raw bytes are added to
       * byteSegments only after the text has been appended, so an encoding the platform lacks ends
       * in FormatException before that step.
       */
      public static void decodeByteSegment(BitSource bits, StringBuilder result, int count, CharacterSetECI encodingHint, ArrayList byteSegments, Map hints) throws FormatException {

          if (count << 3 > bits.available()) {
              throw FormatException.getFormatInstance();
          }

          byte[] readBytes = new byte[count];
          for (int i = 0; i < count; ++i) {
              readBytes[i] = (byte) bits.readBits(8);
          }

          String encoding;

          if (encodingHint == null) {
              if (hints != null && hints.containsKey(DecodeHintType.CHARACTER_SET)) {
                  encoding = hints.get(DecodeHintType.CHARACTER_SET).toString();
              } else {
                  boolean canBeIso = true;
                  boolean canBeSjis = true;
                  boolean canBeUtf8 = true;
                  // UTF-8 byte order mark
                  boolean hasBom = count > 3 && readBytes[0] == -17 && readBytes[1] == -69 && readBytes[2] == -65;

                  int utf8Pending = 0;
                  int utf8TwoByte = 0;
                  int utf8ThreeByte = 0;
                  int utf8FourByte = 0;
                  int isoHighCount = 0;
                  int sjisPending = 0;
                  int katakanaCount = 0;
                  int katakanaRun = 0;
                  int maxKatakanaRun = 0;
                  int doubleByteRun = 0;
                  int maxDoubleByteRun = 0;

                  // The counters feed the decision after the loop; the loop itself stops early
                  // once all three encodings are ruled out.
                  for (int index = 0; index < count && (canBeIso || canBeSjis || canBeUtf8); ++index) {
                      int value = readBytes[index] & 0xff;

                      // UTF-8 check
                      if (canBeUtf8) {
                          // Lead bytes 110xxxxx, 1110xxxx and 11110xxx expect 1, 2 or 3 more
                          // bytes, and a following byte passes when its top bit is set. A 10xxxxxx
                          // lead, an 11111xxx byte, or a plain byte in mid-sequence rules UTF-8
                          // out.
                          if (utf8Pending > 0) {
                              if ((value & 0x80) != 0) {
                                  --utf8Pending;
                              } else {
                                  canBeUtf8 = false;
                              }
                          } else if ((value & 0x80) != 0) {
                              if ((value & 0x40) != 0) {
                                  ++utf8Pending;
                                  if ((value & 0x20) == 0) {
                                      ++utf8TwoByte;
                                  } else {
                                      ++utf8Pending;
                                      if ((value & 0x10) == 0) {
                                          ++utf8ThreeByte;
                                      } else {
                                          ++utf8Pending;
                                          if ((value & 0x8) == 0) {
                                              ++utf8FourByte;
                                          } else {
                                              canBeUtf8 = false;
                                          }
                                      }
                                  }
                              } else {
                                  canBeUtf8 = false;
                              }
                          }
                      }

                      // ISO-8859-1 check
                      if (canBeIso) {
                          // Bytes 128–159 rule ISO-8859-1 out. Bytes 160–191, 215 and 247 are
                          // tallied, and a high share of them later tips the choice toward
                          // Shift_JIS.
                          if (value > 127 && value < 160) {
                              canBeIso = false;
                          } else if (value > 159 && (value < 192 || value == 215 || value == 247)) {
                              ++isoHighCount;
                          }
                      }

                      // shift JIS check
                      if (canBeSjis) {
                          // A second byte must lie in 64–252 and must not be 127. As a first byte,
                          // 161–223 is a single-byte katakana, 129–159 and 224–239 open a two-byte
                          // character, 0–127 is ASCII and resets both runs, and 128, 160 or
                          // anything above 239 rules Shift_JIS out.
                          if (sjisPending > 0) {
                              if (value < 64 || value == 127 || value > 252) {
                                  canBeSjis = false;
                              } else {
                                  --sjisPending;
                              }
                          } else if (value != 128 && value != 160 && value <= 239) {
                              if (value > 160 && value < 224) {
                                  ++katakanaCount;
                                  ++katakanaRun;
                                  if (katakanaRun > maxKatakanaRun) {
                                      maxKatakanaRun = katakanaRun;
                                  }
                                  doubleByteRun = 0;
                              } else if (value > 127) {
                                  ++sjisPending;
                                  ++doubleByteRun;
                                  if (doubleByteRun > maxDoubleByteRun) {
                                      maxDoubleByteRun = doubleByteRun;
                                  }
                                  katakanaRun = 0;
                              } else {
                                  doubleByteRun = 0;
                                  katakanaRun = 0;
                              }
                          } else {
                              canBeSjis = false;
                          }
                      }
                  }

                  // an unfinished multi-byte sequence rules the encoding out
                  if (canBeUtf8 && utf8Pending > 0) {
                      canBeUtf8 = false;
                  }

                  if (canBeSjis && sjisPending > 0) {
                      canBeSjis = false;
                  }

                  // Valid UTF-8 wins only with a BOM or at least one multi-byte sequence, so pure
                  // ASCII falls through to the next test.
                  if (canBeUtf8 && (hasBom || utf8TwoByte + utf8ThreeByte + utf8FourByte > 0)) {
                      encoding = "UTF8";
                  } else if (!canBeSjis || !StringUtils.SHIFT_JIS_CHARSET.equals(Charset.defaultCharset()) && maxKatakanaRun < 3 && maxDoubleByteRun < 3) {
                      if (canBeIso && canBeSjis) {
                          // With both still possible, Shift_JIS is selected when exactly two
                          // katakana form one run, or when the tallied high bytes make up at least
                          // a tenth of the bytes (e.g. 1 of 10).
                          if (maxKatakanaRun == 2 && katakanaCount == 2 || isoHighCount * 10 >= count) {
                              encoding = "SJIS";
                          } else {
                              encoding = "ISO8859_1";
                          }
                      } else if (canBeIso) {
                          encoding = "ISO8859_1";
                      } else if (canBeSjis) {
                          encoding = "SJIS";
                      } else if (canBeUtf8) {
                          encoding = "UTF8";
                      } else {
                          // When nothing fits, the platform default charset is used as a last
                          // resort.
                          encoding = Charset.defaultCharset().name();
                      }
                  } else {
                      encoding = "SJIS";
                  }
              }
          } else {
              // An ECI from the symbol overrides both the caller's hint and the guessing.
              encoding = encodingHint.name();
          }

          try {
              result.append(new String(readBytes, encoding));
          } catch (UnsupportedEncodingException e) {
              throw FormatException.getFormatInstance();
          }

          byteSegments.add(readBytes);
      }

      /**
       * Indices of 45 and above throw; an 11-bit pair value of 2025 or more yields a first index
       * of 45 and fails here.
       */
      public static char toAlphaNumericChar(int i) throws FormatException {
          if (i < ALPHANUMERIC_CHARS.length) {
              return ALPHANUMERIC_CHARS[i];
          }
          throw FormatException.getFormatInstance();
      }

      /**
       * Three digits share 10 bits, with the value below 1000; for example, 123 gives "1", "2",
       * "3". A remaining pair uses 7 bits (below 100) and a single digit 4 bits (below 10). Each
       * bit check comes before its read, so a short stream fails with FormatException.
       */
      public static void decodeNumericSegment(BitSource bits, StringBuilder result, int count) throws FormatException {
          while (count >= 3) {
              if (bits.available() < 10) {
                  throw FormatException.getFormatInstance();
              }
              int value = bits.readBits(10);
              if (value >= 1000) {
                  throw FormatException.getFormatInstance();
              }
              result.append(toAlphaNumericChar(value / 100));
              result.append(toAlphaNumericChar(value / 10 % 10));
              result.append(toAlphaNumericChar(value % 10));
              count -= 3;
          }
          if (count == 2) {
              if (bits.available() < 7) {
                  throw FormatException.getFormatInstance();
              }
              int value = bits.readBits(7);
              if (value >= 100) {
                  throw FormatException.getFormatInstance();
              }
              result.append(toAlphaNumericChar(value / 10));
              result.append(toAlphaNumericChar(value % 10));
          } else if (count == 1) {
              if (bits.available() < 4) {
                  throw FormatException.getFormatInstance();
              }
              int value = bits.readBits(4);
              if (value >= 10) {
                  throw FormatException.getFormatInstance();
              }
              result.append(toAlphaNumericChar(value));
          }
      }

      /**
       * Each character takes 13 bits, checked in full before any read, e.g. 3 characters need 39
       * bits. The value splits as 96 × high + low into a high byte and a low byte, and then a base
       * is added: value 0 gives 0xA1A1, and value 960 (high 10) gives 0x0A00 + 0xA6A1 = 0xB0A1.
       */
      public static void decodeGB2312Segment(BitSource bits, StringBuilder result, int count) throws FormatException {
          int value;
          int assembled;
          int base;
          int encoded;

          if (count * 13 > bits.available()) {
              throw FormatException.getFormatInstance();
          }
          byte[] bytes = new byte[2 * count];
          int offset = 0;
          while (count > 0) {
              value = bits.readBits(13);
              assembled = value / 96 << 8 | value % 96;
              // High part 0 to 9 is the 0xA1A1-0xAAFE range, the rest 0xB0A1-0xFAFE.
              if (assembled < 0xa00) {
                  base = 0xa1a1;
              } else {
                  base = 0xa6a1;
              }

              encoded = base + assembled;
              // Only the low 16 bits are kept, high byte first.
              bytes[offset] = (byte) (encoded >> 8 & 0x0ff);
              bytes[offset + 1] = (byte) (encoded & 0x0ff);
              offset += 2;
              count--;
          }

          try {
              result.append(new String(bytes, "GB2312"));
              return;
          } catch (UnsupportedEncodingException e) {
              throw FormatException.getFormatInstance();
          }
      }

      /**
       * Same scheme with 192 per high step, and the pairs are decoded as Shift_JIS. Value 0 gives
       * 0x8140; once the high part reaches 0x1F the base changes, e.g. 5952 gives 0x1F00 + 0xC140
       * = 0xE040.
       */
      public static void decodeKanjiSegment(BitSource bits, StringBuilder result, int count) throws FormatException {
          int value;
          int assembled;
          int base;
          int encoded;
          if (count * 13 > bits.available()) {
              throw FormatException.getFormatInstance();
          }
          byte[] bytes = new byte[2 * count];
          int offset = 0;

          while (count > 0) {
              value = bits.readBits(13);
              assembled = value / 192 << 8 | value % 192;
              if (assembled < 0x1f00) {
                  base = 0x8140;
              } else {
                  base = 0xc140;
              }

              encoded = base + assembled;
              bytes[offset] = (byte) (encoded >> 8);
              bytes[offset + 1] = (byte) encoded;
              offset += 2;
              count--;
          }

          try {
              result.append(new String(bytes, "SJIS"));
              return;
          } catch (UnsupportedEncodingException e) {
              throw FormatException.getFormatInstance();
          }
      }
  }
