package com.sonyericsson.trackid.flux.json;

import com.sonyericsson.trackid.flux.data.Args;
import com.velnenor.trackidcommon.models.JsonEntity;

import java.io.Serializable;
import java.util.List;

/**
 * POJO for the Preview playlist.
 * A preview playlist contains list of Preview items that makes a playable list.
 */
public class PreviewPlaylist extends JsonEntity implements Serializable {

    /**
     * Gson fills this by field name, so renaming it stops parsing.
     */
    public String previewPlaylistId;

    public List<Args> previewItems;

}
