/*
 * Empty common supertype that the document classes in this package extend.
 */
package simple.babytracker.newbornfeeding.babycare.vo.firevo;

public class BaseDocument {
}
