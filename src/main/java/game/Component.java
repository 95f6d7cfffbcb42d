package game;

public interface Component {

    // Rise in px of each letter of the loading label. Longer than any label, so that the hump
    // travels along the whole text.
    int[] WAVE_HEIGHTS = {
        4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
        4, 4, 4, 4, 4, 4, 4, 4, 6, 9,
        12, 9, 6, 4, 4, 4, 4, 4, 4, 4,
        4, 4, 4, 4, 4, 4, 4, 4, 4, 4
    };

    // advance in px between loading-label letters
    int CHAR_STEP = 10;

    // extra y for anchor 65 (BASELINE | HCENTER): about half a line, so the text sits centred
    int CENTER_OFFSET_Y = 6;
}
