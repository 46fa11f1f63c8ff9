/*
 * Checks that sanitize keeps its third argument as the avatar URL only for an https address,
 * dropping another scheme and non-URL text. The first two arguments are null throughout, so only
 * the avatar rule is exercised.
 */
package app.attributes

import com.melvinia.common.validator.UrlValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SpecialAttributesSanitizerTest {

  private val sanitizer = SpecialAttributesSanitizer(UrlValidator())

  @Test
  fun avatarUrlStaysOnlyWhenItIsAnHttpUrl() {
    assertEquals("https://example.com/s", sanitizer.sanitize(null, null, "https://example.com/s").validAvatarURL)
    assertNull(sanitizer.sanitize(null, null, "ftp://example.com/s").validAvatarURL)
    assertNull(sanitizer.sanitize(null, null, "not a url").validAvatarURL)
  }
}
