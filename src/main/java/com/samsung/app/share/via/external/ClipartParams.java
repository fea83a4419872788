/*
 * Empty serializable type that Edit stores as its edit parameters.
 */
package com.samsung.app.share.via.external;

import java.io.Serializable;

public class ClipartParams implements Serializable {

}
