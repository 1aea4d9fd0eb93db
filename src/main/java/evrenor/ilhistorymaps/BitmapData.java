/*
 * Describes one map asset: the year range it covers, its display name and its asset path, plus a
 * decoded bitmap that is loaded and released on demand. loadBitmapList reads an index asset line
 * by line and builds the array that the activity hands to the views. The image field stays null
 * until load is called.
 */
package evrenor.ilhistorymaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public class BitmapData {
    /**
     * Asset path relative to the assets root; loadBitmapList prefixes the listed file name with
     * "maps/".
     */
    public String path;

    public Bitmap image;
    public int firstYear;
    public int lastYear;
    public String name;

    public BitmapData(int firstYear, int lastYear, String name, String path) {
        this.firstYear = firstYear;
        this.lastYear = lastYear;
        this.name = name;
        this.path = path;
    }

    public boolean isLoaded() {
        return image != null;
    }

    public boolean load(Context context) {
        boolean result = false;

        // Recycles any earlier bitmap first, so reloading never leaves two decoded copies held by
        // this entry.
        unload();

        try {
            InputStream is = context.getResources().getAssets().open(path);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            image = BitmapFactory.decodeStream(is, null, opt);
            is.close();
            // Decoding can return null without throwing, so success is judged by the result rather
            // than by reaching this line.
            result = image != null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void unload() {
        if (image != null) {
            // Recycling frees the pixel memory at once; nulling the field keeps isLoaded accurate
            // and makes a second call do nothing.
            image.recycle();
            image = null;
        }
    }

    public static BitmapData[] loadBitmapList(Context context, String path) {
        BitmapData[] result = null;

        try {
            InputStream is = context.getResources().getAssets().open(path);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            ArrayList<BitmapData> list = new ArrayList<BitmapData>();

            // each line: firstYear:lastYear:name:fileName
            while ((line = br.readLine()) != null) {
                String[] fields = line.split(":");
                // Lines with any other field count are skipped, so a name containing ':' drops its
                // line; a non-numeric year throws NumberFormatException, which the IOException
                // handler below does not catch.
                if (fields != null && fields.length == 4) {
                    int firstYear = Integer.parseInt(fields[0]);
                    int lastYear = Integer.parseInt(fields[1]);
                    String name = fields[2];
                    String bitmapPath = "maps/" + fields[3];
                    BitmapData bmp = new BitmapData(firstYear, lastYear, name, bitmapPath);
                    list.add(bmp);
                }
            }
            is.close();

            result = new BitmapData[list.size()];
            Iterator<BitmapData> iterator = list.iterator();
            for (int i = 0; i < result.length; i++) {
                result[i] = iterator.next();
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}
