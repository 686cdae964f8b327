package scsi.anand.csc;

/**
 * GetDetail creates one before each load and calls nothing on it; the parsing is JSONParser's.
 */
public class JsonParse {
}
