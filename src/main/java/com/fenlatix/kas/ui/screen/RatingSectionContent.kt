/*
 * Renders the ratings part of an app details card as a full-width row with two centred columns
 * separated by a thin vertical rule. The left column shows the average user rating as a number,
 * five stars and the number of ratings. The right column shows the content rating above a
 * localized age caption. Every value comes from the AppPackage passed at construction, and
 * localized strings come from the Context. Because invoke is a composable operator, an instance is
 * called like a function during composition.
 */
package com.fenlatix.kas.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fenlatix.kas.R
import com.fenlatix.kas.data.model.AppPackage

// Card content: average rating with stars and count, next to the content rating.
class RatingSectionContent(
    private val context: Context,
    private val appPackage: AppPackage
) {
    /**
     * Must run inside composition. It reads the stored AppPackage on each recomposition, so the
     * values shown follow whatever that object holds at that time.
     */
    @Composable
    operator fun invoke(
        scope: ColumnScope
    ) {
        // SpaceAround puts equal space around the left column, the divider and the right column,
        // so the divider sits between the two blocks.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A null rating is shown as 0.0. The format rounds to one decimal in the default
                // locale, so 4.26 shows as 4.3 and the decimal separator may be a comma.
                Text(
                    text = "%.1f".format(appPackage.averageUserRating ?: 0f),
                    style = MaterialTheme.typography.displayMedium,
                    fontWeight = FontWeight.Bold
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Draws exactly five icons, for i from 0 to 4.
                    for (i in 0..<5) {
                        Icon(
                            imageVector = if ((appPackage.averageUserRating ?: 0f).toInt() > i) {
                                Icons.Default.Star
                            } else {
                                Icons.Default.StarBorder
                            },
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                }
                // A null count is passed as 0 into the rating_count_format string.
                Text(
                    text = context.getString(
                        R.string.rating_count_format,
                        appPackage.userRatingCount ?: 0
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The 60dp height and 1dp width turn the divider into a short vertical line between
            // the columns.
            Divider(Modifier.height(60.dp).width(1.dp))
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A null content rating falls back to the literal "4+".
                Text(
                    text = appPackage.contentRating ?: "4+",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = context.getString(R.string.rating_age_year),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
