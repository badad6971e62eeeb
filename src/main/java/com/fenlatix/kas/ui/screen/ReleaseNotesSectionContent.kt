/*
 * Renders the release-notes part of an app details card as a padded, full-width column. The column
 * holds a bold localized heading, a horizontal divider and the notes text. The text and the
 * Context are fixed when the object is built, and invoke is a composable operator that takes a
 * ColumnScope.
 */
package com.fenlatix.kas.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fenlatix.kas.R

// Card content: title, divider and the release notes text.
class ReleaseNotesSectionContent(
    private val context: Context,
    private val releaseNotes: String
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope
    ) {
        // Leaves 12dp between the heading, the divider and the notes, and aligns all three to the
        // start edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = context.getString(R.string.app_new_version),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            Divider()
            // The notes string is shown exactly as passed. No line limit is set, so long notes
            // wrap and the column grows to fit them.
            Text(
                text = releaseNotes,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
