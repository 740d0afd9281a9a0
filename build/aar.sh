#!/bin/bash
# Maven puts no AAR on a class path: this unpacks each AAR's classes into the output folders
# (test-only AARs into the test ones) and makes R and the resource package
# (target/resources.ap_) with aapt from the app's res/ and each AAR's res/.
set -e
out=target
res=()
for scope in main test; do
	classes=$out/classes
	[ $scope = test ] && classes=$out/test-classes
	mkdir -p $classes
	for aar in $out/aar/$scope/*.aar; do
		name=$(basename "$aar" .aar)
		[ $scope = test ] && [ -e $out/aar/main/$name.aar ] && continue
		dir=$out/aar/unpacked/$name
		mkdir -p $dir
		unzip -qo "$aar" -d $dir
		[ -f $dir/classes.jar ] && unzip -qo $dir/classes.jar -d $classes
		[ -d $dir/res ] && res+=(-S $dir/res)
	done
done
rm -rf $out/r && mkdir -p $out/r
aapt package -f -m --auto-add-overlay --non-constant-id -J $out/r -M src/main/AndroidManifest.xml \
	-S src/main/res "${res[@]}" \
	--extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.biometric:androidx.core:androidx.fragment \
	-I /usr/share/android-framework-res/framework-res.apk -F $out/resources.ap_
javac -nowarn -d $out/classes $(find $out/r -name R.java)
