#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (classes into target/classes,
# test-only ones into target/test-classes), then makes R for the app and every library package,
# and the resources apk that Robolectric reads, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
if [ ! -e $t/aar/.unpacked ]; then
  for scope in main test; do
    classes=$t/classes; [ $scope = test ] && classes=$t/test-classes
    mkdir -p "$classes"
    for aar in $t/aar/$scope/*.aar; do
      d=$t/aar/x/$(basename "$aar" .aar)
      mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$aar")
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd "$classes" && jar xf "$OLDPWD/$j")
      done
    done
  done
  rm -rf $t/classes/META-INF $t/test-classes/META-INF
  # aapt v1 rejects a format on an android: attribute inside a declare-styleable.
  find $t/aar/x -path '*/res/values*' -name '*.xml' -exec sed -i -E 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
  touch $t/aar/.unpacked
fi
res=() pkgs=()
for d in $t/aar/x/*; do
  case " $(ls $t/aar/test) " in *" $(basename "$d").aar "*) continue ;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
