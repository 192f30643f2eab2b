/*
 * Three container kinds, declared as a plain enumeration with no behaviour.
 */
package com.cymero.expr;

enum ContainerKind
{
    tuple, set, matrix
}
