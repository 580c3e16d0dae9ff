/*
 * Declares a document service with no operations of its own.
 */
package ischool.uds.campuslite;

import ischool.dsa.interfaces.DocumentService;

public class SendMessage extends DocumentService {
}
