/*
 * Reads a whole Shift_JIS text file into memory and hands out its lines, either by index or
 * through a cursor that readLine advances. openFile must be called first, and reads out of range
 * return the end marker.
 */
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class filereadme {
    String s;
    List<String> txt;
    int index = 0;
    int indexMax = 0;
    String KAKU = ".txt";
    String DIR = "txt/";
    URL baseUrl;
    String fileName = "";
    String endString = "end";

    public filereadme(String dir, String kaku) {
        KAKU = kaku;
        DIR = dir;
    }
public void openFile(String fileName) {
    index = 0;
    this.fileName = DIR + fileName + KAKU;
    txt = new ArrayList<String>();
    indexMax = 0;
    try {
        // After a successful read fileName is cleared. On IOException it keeps the path for the
        // message and the list stays empty, so every read returns endString.
        if (this.fileName.length() > 0) {
            txt = Files.readAllLines(Paths.get(this.fileName), Charset.forName("Shift_JIS"));
            indexMax = txt.size();
            index = 0;
            this.fileName = "";
        }
    } catch (IOException e) {
        System.out.println("ファイルがひらけません。(" + this.fileName + ")"+ "\n"+ e);
    }
}


    public String readLine(int index) {
        String line;
        // Callers detect the end by comparing with getEnd(), since any index outside 0 to
        // indexMax-1 yields "end".
        if (index < indexMax && index >= 0) {
            line = txt.get(index);
        } else {
            line = endString;
        }
        return line;
    }
    public String readLine() {
        String line = readLine(index);
        index++;
        return line;
    }
    public void clearIndex() {
        index = 0;
    }
    public int setIndex(int i) {
        index = i;
        return index;
    }
    public int getIndex(){
        return index;
    }
    public int getIndexMax(){
        return indexMax;
    }
    public String getEnd(){
        return endString;
    }
}
