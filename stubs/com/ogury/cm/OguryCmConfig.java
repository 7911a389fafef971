// Stand-in for the Ogury consent SDK's configuration; it shows no consent screen.
package com.ogury.cm;

public class OguryCmConfig {
}
