package com.fenvabex.provider;

import androidx.core.content.FileProvider;

/**
 * Shares the game's files (mail attachments, shared pictures) as content URIs, under the authority
 * "&lt;package&gt;.game.files.provider" with the folders of res/xml/game_file_paths.xml. A class of
 * its own so it cannot clash with another library's FileProvider entry in the manifest.
 */
public class GameFileProvider extends FileProvider {
}
