package unnamed;

// the preview view a capture puts into the activity's container
public interface VideoPreview
{
    void show();

    void hide();

    void releasePreview();
}
