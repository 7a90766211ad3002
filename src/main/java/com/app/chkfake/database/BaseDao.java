/*
 * Empty abstract parent of CountryDao, declaring no fields or methods.
 */
package com.app.chkfake.database;

public abstract class BaseDao {
}
