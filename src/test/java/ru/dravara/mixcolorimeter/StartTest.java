/*
 * Starts the app the way a launcher would and checks that the main screen comes up with its
 * expected labels. The manifest's launcher entry is resolved first, and that class, not a
 * hard-coded one, is built and shown. The shown texts are printed and checked, and the drawn
 * screen is saved as a PNG.
 */
package ru.dravara.mixcolorimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as Android does it: the manifest's launcher activity is resolved through the
 * package manager, created and shown. Prints the screen's texts and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherActivityStartsAndShowsTheMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the lookup to this app, so another package's launcher entry cannot be
        // picked.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        assertEquals(MainActivity.class.getName(), launcher.activityInfo.name);

        // The class is loaded from the resolved name. A manifest pointing at a non-Activity class
        // would fail here in asSubclass.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().visible().get();
        View screen = activity.getWindow().getDecorView();

        List<String> texts = new ArrayList<>();
        for (TextView shown : Screens.shownTexts(screen)) {
            // Views showing empty text are left out, so only visible words are printed and
            // compared.
            if (shown.getText().length() > 0) texts.add(shown.getText().toString());
        }
        for (String text : texts) System.out.println(text);
        // containsAll ignores order and extra texts. The test only fails if one of these labels is
        // missing.
        assertTrue(texts.containsAll(List.of("MixColorimeter", "Фронт 90°", "Флоп 45°", "Замер фронта",
                "Удалить фронт", "Замер флопа", "Удалить флоп", "Найти краску", "Каталог")));

        // The bitmap takes the decor view's laid-out size. createBitmap throws if either side is
        // zero.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory. FileOutputStream throws if the target
        // directory does not exist.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Снимок экрана: " + png.getAbsolutePath());
    }
}
