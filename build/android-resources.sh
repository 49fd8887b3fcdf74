#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied
#   target/aars/*.aar       every AAR of scope compile/runtime (transitive ones too)
#   target/test-aars/*.aar  every test-only AAR
# Produces:
#   target/classes/                 classes of every main AAR (classes.jar + libs/*.jar)
#   target/test-classes/            classes of every test-only AAR
#   target/generated-sources/aapt/  R.java: app package, the app's extra packages, every AAR package with resources
#   target/android/resources.ap_    binary resources + manifest + assets (Robolectric's android_resource_apk)
#   target/android/R.txt            symbol list
set -euo pipefail
BASE=${1:?project basedir}
EXTRA_APP_PACKAGES=${2:-}          # the app's own extra R packages, colon separated
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T="$BASE/target"
STAMP="$T/android/.stamp"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

# Up to date? (inputs: res, assets, manifest, AARs, build/)
if [ -f "$STAMP" ] && [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/assets" "$BASE/src/main/AndroidManifest.xml" \
        "$T/aars" "$T/test-aars" "$(dirname "$0")" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  echo "android-resources: up to date"; exit 0
fi
mkdir -p "$T/classes" "$T/test-classes" "$T/android"

# unzip (on this machine kind's image; jar(1) from the JDK as fallback: same result, ~10x slower)
if command -v unzip >/dev/null; then x() { unzip -qo "$1" -d "$2"; }; else x() { (cd "$2" && jar xf "$1"); }; fi

# each AAR into target/android/aar/<name>/, its classes into $2
unpack() {   # $1 = .aar file, $2 = class output dir; prints the unpacked folder
  local aar=$1 dir="$T/android/aar/$(basename "$1" .aar)" jar
  rm -rf "$dir"; mkdir -p "$dir"
  x "$aar" "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && x "$jar" "$2"
  done
  echo "$dir"
}

RES_ARGS=(); OLD_RES_ARGS=(); LIBS=()
for aar in "$T"/aars/*.aar; do
  d=$(unpack "$aar" "$T/classes")
  case $(basename "$aar") in
    # Old support library (and old arch components): classes only. Its resources are the same ones
    # AndroidX ships under the same names, and aapt 10 rejects the pair ("Attribute ... already
    # defined with incompatible format"). Its R classes are still generated (same names, same ids).
    # An old AAR whose res declares no attr (support-media-compat) is linked, last (lowest priority).
    com.android.support.*|android.arch.*)
       if [ -d "$d/res" ] && ! grep -rqs '<attr' "$d/res"; then OLD_RES_ARGS+=(-S "$d/res"); fi ;;
    *) if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
         # aapt2-only syntax that aapt 10 rejects, rewritten in the unpacked copy:
         #   <id name="x"/>                    -> <item type="id" name="x"/>   (lifecycle >= 2.5, savedstate >= 1.2)
         #   <attr format="..." name="android:x"/> in a styleable -> <attr name="android:x"/>  (constraintlayout 2.1, 2.2)
         #   "@id/x" used before its "@+id/x" in a layout -> "@+id/x"            (material 1.4)
         find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
           -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
           -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
         find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
         RES_ARGS+=(-S "$d/res")
       fi ;;
  esac
  # a library needs its own R class when it lists resources (non-empty R.txt)
  [ -s "$d/R.txt" ] && LIBS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1) $d/R.txt")
done
for aar in "$T"/test-aars/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$T/test-classes" >/dev/null
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
GEN="$T/generated-sources/aapt"
rm -rf "$GEN"; mkdir -p "$GEN"
# The app's res first: with several -S the left-most wins. --extra-packages: the app's own other
# R packages get a full copy of the app's R (same ids).
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${OLD_RES_ARGS[@]}" \
  "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  ${EXTRA_APP_PACKAGES:+--extra-packages "$EXTRA_APP_PACKAGES"} \
  --output-text-symbols "$T/android" \
  -F "$T/android/resources.ap_"

# The app keeps its own Manifest.java (the permission constants) in src/main/java.
rm -f "$GEN/${APP_PKG//.//}/Manifest.java"

# Each library package: only the symbols of its own R.txt, ids from the app's R.txt. (aapt
# --extra-packages would give each of the ~40 packages all ~5000 symbols: 90 MB of R.java.)
printf '%s\n' "${LIBS[@]}" | sort | awk '{a[$1]=a[$1] " " $2} END {for (p in a) print p a[p]}' |
while read -r pkg txts; do
  [ "$pkg" = "$APP_PKG" ] && continue
  mkdir -p "$GEN/${pkg//.//}"
  # shellcheck disable=SC2086
  cat $txts | awk -v pkg="$pkg" -f "$(dirname "$0")/r-from-symbols.awk" - "$T/android/R.txt" > "$GEN/${pkg//.//}/R.java"
done
touch "$STAMP"
echo "android-resources: R for $APP_PKG, ${EXTRA_APP_PACKAGES:-no extra app packages}, $(printf '%s\n' "${LIBS[@]}" | awk '{print $1}' | sort -u | wc -l) library packages; $(( (${#RES_ARGS[@]} + ${#OLD_RES_ARGS[@]}) / 2 )) library res folders linked"
