/*
 * Copies the GL renderer, vendor, version and extension strings into application preferences under
 * keys of the same names; failures are only logged.
 */
package unnamed;

import javax.microedition.khronos.opengles.GL10;

public class GlTools
{
    public static void saveGlInfo(GL10 gl)
    {
        try
        {
            // apply stores the edit asynchronously, so the caller does not wait for storage.
            CoreApplication.getPrefs().getPrefs().edit()
                    .putString("GL_RENDERER", gl.glGetString(GL10.GL_RENDERER))
                    .putString("GL_VENDOR", gl.glGetString(GL10.GL_VENDOR))
                    .putString("GL_VERSION", gl.glGetString(GL10.GL_VERSION))
                    .putString("GL_EXTENSIONS", gl.glGetString(GL10.GL_EXTENSIONS))
                    .apply();
        }
        catch (Exception ex)
        {
            ErrorLogger.logError("GLTools", "updateGL", ex);
        }
    }
}
