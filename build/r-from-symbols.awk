# Writes R.java for one library package: the symbols the library lists in its own R.txt,
# with the ids of the app's final R.txt (so every R class agrees with resources.ap_).
# usage: awk -v pkg=androidx.appcompat -f r-from-symbols.awk <library R.txt> <app R.txt>
FNR == NR { want[$2 " " $3] = 1; next }
!(($2 " " $3) in want) { next }
{
  type = $2; name = $3
  value = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value)
  if (type != cur) {
    if (cur != "") print "  }"
    print "  public static final class " type " {"
    cur = type
  }
  if ($1 == "int[]") { gsub(/[{}]/, "", value); print "    public static final int[] " name " = {" value "};" }
  else print "    public static final int " name " = " value ";"
}
BEGIN { print "package " pkg ";"; print ""; print "public final class R {" }
END {
  if (cur != "") print "  }"
  print "}"
}
